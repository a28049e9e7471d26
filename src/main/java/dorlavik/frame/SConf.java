/*
 * The XML configuration of a table folder, kept as a DOM document with root <conf> and stored in
 * <folder>/conf.xml: panel bounds and cell windows (panel, panel/cell-window), tool bar, tool
 * panel, library, applet and help elements, and per-cell protection and argument settings
 * (cells/cell[@name] with function, object and args/arg children).
 */
package dorlavik.frame;

import java.io.File;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SConf {
    public final String localFolder;
    private final Document doc;

    /** Reads <localFolder>/conf.xml when it exists (printing a parse error), else starts empty. */
    public SConf(String localFolder) {
        this.localFolder = localFolder;
        Document d = null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            File file = localFolder == null ? null : new File(localFolder, "conf.xml");
            if (file != null && file.isFile()) {
                try {
                    d = f.newDocumentBuilder().parse(file);
                    strip(d.getDocumentElement());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (d == null) {
                d = f.newDocumentBuilder().newDocument();
                d.appendChild(d.createElement("conf"));
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        doc = d;
    }

    /** Drops whitespace-only text, so that saving with indent does not pile up blank lines. */
    private static void strip(Node e) {
        for (Node n = e.getFirstChild(), next; n != null; n = next) {
            next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0)
                e.removeChild(n);
            else
                strip(n);
        }
    }

    public Element getElementByTagName(String tag) {
        return getElementByTagName(tag, false);
    }

    /** The first child of the root named tag; created when missing and create is set, else null. */
    public Element getElementByTagName(String tag, boolean create) {
        return getElementByTagName(doc.getDocumentElement(), tag, create);
    }

    public static Element getElementByTagName(Element parent, String tag) {
        return getElementByTagName(parent, tag, false);
    }

    /** The first direct child element of parent named tag (null parent gives null). */
    public static Element getElementByTagName(Element parent, String tag, boolean create) {
        if (parent == null)
            return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName()))
                return (Element) n;
        return create ? addElementByTagName(parent, tag) : null;
    }

    /** Appends a new child element named tag to parent. */
    public static Element addElementByTagName(Element parent, String tag) {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag));
    }

    /** The first child of parent named tag whose attribute attr equals value, optionally created. */
    private static Element getNamed(Element parent, String tag, String attr, String value, boolean create) {
        if (parent == null)
            return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())
                && value.equals(((Element) n).getAttribute(attr)))
                return (Element) n;
        if (!create)
            return null;
        Element e = addElementByTagName(parent, tag);
        e.setAttribute(attr, value);
        return e;
    }

    /** conf/cells/cell[@name=cellSingle]. */
    public Element getCellElement(String cellSingle, boolean create) {
        return getNamed(getElementByTagName("cells", create), "cell", "name", cellSingle, create);
    }

    public Element getCellFunctionElement(String cellSingle) {
        return getElementByTagName(getCellElement(cellSingle, false), "function");
    }

    /** conf/panel/cell-window[@name=cellSingle]. */
    public Element getPanelCellWindowElement(String cellSingle, boolean create) {
        return getNamed(getElementByTagName("panel", create), "cell-window", "name", cellSingle, create);
    }

    /**
     * The function element of the configuration's library whose "function" attribute is
     * functionName (its arg children refine the argument captions), or null. Without a library
     * element the library file is searched.
     */
    public Element getLibraryFunctionElement(String functionName) {
        Element library = getElementByTagName("library");
        if (library == null)
            library = SLibraryTools.getLibraryFromFile();
        if (library == null || functionName == null)
            return null;
        org.w3c.dom.NodeList list = library.getElementsByTagName("function");
        for (int i = 0; i < list.getLength(); i++)
            if (functionName.equals(((Element) list.item(i)).getAttribute("function")))
                return (Element) list.item(i);
        return null;
    }

    private static boolean isProtected(Element e) {
        return e != null && "true".equals(e.getAttribute("protected"));
    }

    /** True when the cell element or its object child has protected="true". */
    public boolean isCellObjectProtected(String single) {
        Element cell = getCellElement(single, false);
        return isProtected(cell) || isProtected(getElementByTagName(cell, "object"));
    }

    /** True when the cell element or its function child has protected="true". */
    public boolean isCellFunctionProtected(String single) {
        Element cell = getCellElement(single, false);
        return isProtected(cell) || isProtected(getElementByTagName(cell, "function"));
    }

    /** True when the cell's function is protected or its args/arg[@name=argName] is. */
    public boolean isCellFunctionArgProtected(String single, String argName) {
        return isCellFunctionProtected(single) || isProtected(
            getNamed(getElementByTagName(getCellElement(single, false), "args"), "arg", "name", argName, false));
    }

    /** Writes the document, indented, to dir/conf.xml. */
    public void save(File dir) throws Exception {
        write(doc, new File(dir, "conf.xml"));
    }

    /** Writes an XML document, indented, to file; also used for the library file. */
    static void write(Document doc, File file) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        t.transform(new DOMSource(doc), new StreamResult(file));
    }
}
