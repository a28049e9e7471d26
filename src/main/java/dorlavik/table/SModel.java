/*
 * The cells of a table folder as a table model. Cells are kept by link and stored in cells.xml in
 * the folder, images as PNG files beside it. exec runs the cells' functions in the order of their
 * links, each function whose args or inputs changed since its last run, putting its results into
 * the cells its Res links name.
 */
package dorlavik.table;

import algart.ASysEnv;
import algart.ASysException;
import algart.ASysProc;
import algart.lib.AImage;
import algart.lib.HtmlPage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dorlavik.cell.Cell;
import dorlavik.cell.Error;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.frame.SConf;

public class SModel extends AbstractTableModel {
    public static final String VERSION = "1";
    public boolean enabled = true;
    public final Objects objects = new Objects();
    private final Map cells = new HashMap();
    private final List execListeners = new ArrayList();
    /** The modification each function saw at its last run, by cell. */
    private final Map lastRun = new HashMap();
    private int rowCount = 10, colCount = 6;
    private long modification;
    private SConf sConf;
    private String version = VERSION;

    /** The values of the cells when the table was loaded or saved. */
    public class Objects {
        private Map protectedValues = new HashMap();

        public synchronized void protect() {
            protectedValues = values();
        }

        synchronized Map values() {
            Map m = new HashMap();
            for (Iterator i = cells.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry e = (Map.Entry) i.next();
                Cell c = (Cell) e.getValue();
                m.put(e.getKey(), java.util.Arrays.asList(c.value, c.getTitle(), c.proc == null ? null : c.proc.name));
            }
            return m;
        }

        public synchronized boolean equalsProtectedState() {
            return protectedValues.equals(values());
        }

        public synchronized void unlink() {
            protectedValues = new HashMap();
        }

        public synchronized void dispose() {
            for (Iterator i = cells.values().iterator(); i.hasNext(); ) {
                Object v = ((Cell) i.next()).value;
                if (v instanceof HtmlPage) ((HtmlPage) v).dispose();
            }
        }
    }

    public void setSConf(SConf sConf) {
        this.sConf = sConf;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return colCount;
    }

    public String getColumnName(int col) {
        return new Link(0, col).single().replaceAll("[0-9]", "");
    }

    public Object getValueAt(int row, int col) {
        return getCell(new Link(row, col));
    }

    public void setRowCount(int n) {
        rowCount = n;
        fireTableStructureChanged();
    }

    public void setColumnCount(int n) {
        colCount = n;
        fireTableStructureChanged();
    }

    public void setRowColCount(int rows, int cols) {
        rowCount = rows;
        colCount = cols;
        fireTableStructureChanged();
    }

    public synchronized long getModificationNext() {
        return ++modification;
    }

    public synchronized Cell getCell(Link link) {
        return (Cell) cells.get(link.single());
    }

    /** The cells of a range, from its first cell to the end of the row; one cell for a single link. */
    public synchronized Cell[] getCells(Link link) {
        Link.Link2D f = link.first2D();
        if (!link.isRange()) return new Cell[] {getCell(link)};
        Cell[] result = new Cell[Math.max(0, colCount - f.col)];
        for (int c = 0; c < result.length; c++)
            result[c] = getCell(new Link(f.row, f.col + c));
        return result;
    }

    public void putCell(Link link, Cell cell) {
        synchronized (this) {
            if (cell == null) cells.remove(link.single());
            else cells.put(link.single(), cell);
            Link.Link2D l = link.first2D();
            if (l.row >= rowCount) rowCount = l.row + 1;
            if (l.col >= colCount) colCount = l.col + 1;
        }
        fireTableDataChanged();
    }

    public void fireCellUpdated(Link link) {
        Link.Link2D l = link.first2D();
        if (l.row < getRowCount() && l.col < getColumnCount()) fireTableCellUpdated(l.row, l.col);
    }

    public synchronized Link.Link2D getMaxLink2D() {
        int r = -1, c = -1;
        for (Iterator i = cells.keySet().iterator(); i.hasNext(); ) {
            Link.Link2D l = new Link((String) i.next()).get2D();
            r = Math.max(r, l.row);
            c = Math.max(c, l.col);
        }
        return new Link(Math.max(r, 0), Math.max(c, 0)).get2D();
    }

    public Link getLink(STable table) {
        int r = Math.max(table.getSelectionModel().getLeadSelectionIndex(), 0);
        int c = Math.max(table.getColumnModel().getSelectionModel().getLeadSelectionIndex(), 0);
        return new Link(r, c);
    }

    public Link[] getLinkArray(STable table) {
        List l = new ArrayList();
        int[] rows = table.getSelectedRows(), cols = table.getSelectedColumns();
        for (int i = 0; i < rows.length; i++)
            for (int j = 0; j < cols.length; j++)
                l.add(new Link(rows[i], cols[j]));
        if (l.isEmpty()) l.add(getLink(table));
        return (Link[]) l.toArray(new Link[l.size()]);
    }

    /** Drops every result of other cells' functions that points at the link. */
    public synchronized void removeResLinkedTo(Link link) {
        for (Iterator i = cells.values().iterator(); i.hasNext(); ) {
            Cell c = (Cell) i.next();
            if (c.proc == null) continue;
            for (Iterator j = c.proc.resList.iterator(); j.hasNext(); )
                if (((Proc.Res) j.next()).link.single().equals(link.single())) j.remove();
        }
    }

    /** Forgets when each function last ran, so the next exec runs them all. */
    public synchronized void invalidateResInfo() {
        lastRun.clear();
    }

    public synchronized void addExecListener(ExecListener l) {
        execListeners.add(l);
    }

    private void fireExec(boolean begin) {
        Object[] a;
        synchronized (this) {
            a = execListeners.toArray();
        }
        for (int i = 0; i < a.length; i++)
            if (begin) ((ExecListener) a[i]).execBegin(this);
            else ((ExecListener) a[i]).execEnd(this);
    }

    public void exec(ASysEnv env) {
        exec(env, null);
    }

    /** Runs the function of the linked cell, or of every cell when link is null, where needed. */
    public void exec(ASysEnv env, Link link) {
        if (!enabled) return;
        fireExec(true);
        try {
            TreeMap order = new TreeMap();
            synchronized (this) {
                for (Iterator i = cells.entrySet().iterator(); i.hasNext(); ) {
                    Map.Entry e = (Map.Entry) i.next();
                    Link.Link2D l = new Link((String) e.getKey()).get2D();
                    if (((Cell) e.getValue()).proc != null && (link == null || link.single().equals(e.getKey())))
                        order.put(new Long((long) l.row << 32 | l.col), e.getKey());
                }
            }
            for (Iterator i = order.values().iterator(); i.hasNext(); ) {
                Link l = new Link((String) i.next());
                Cell c = getCell(l);
                if (c != null && c.proc != null && c.proc.enabled && (link != null || isOutdated(l, c)))
                    run(env, l, c);
            }
        } finally {
            fireExec(false);
        }
    }

    /** True when the args changed or an input cell was modified after the last run. */
    private synchronized boolean isOutdated(Link link, Cell c) {
        Long last = (Long) lastRun.get(link.single());
        if (c.proc.isUpdated || last == null) return true;
        for (Iterator i = c.proc.argList.iterator(); i.hasNext(); ) {
            Object v = ((Proc.Arg) i.next()).value;
            if (!(v instanceof Link)) continue;
            Cell[] in = getCells((Link) v);
            for (int k = 0; k < in.length; k++)
                if (in[k] != null && in[k].modification > last.longValue()) return true;
        }
        return false;
    }

    private void run(ASysEnv env, Link link, Cell c) {
        synchronized (this) {
            lastRun.put(link.single(), new Long(modification));
            c.proc.isUpdated = false;
        }
        ASysProc proc = env.newProcedure(c.proc.name);
        List args = c.proc.getArgs(this);
        Object error = null;
        try {
            if (proc == null) throw new ASysException("Unknown function " + c.proc.name);
            for (Iterator i = args.iterator(); i.hasNext(); ) {
                Proc.Arg a = (Proc.Arg) i.next();
                proc.setArg(a.name, a.value);
            }
            proc.setEnvString("/runtime/currentNode", link.single());
            proc.exec();
        } catch (ASysException e) {
            error = new Error(e);
        }
        for (Iterator i = new ArrayList(c.proc.resList).iterator(); i.hasNext(); ) {
            Proc.Res r = (Proc.Res) i.next();
            Object v = error != null ? error : proc.getResObject(r.name);
            if (r.link.isRange() && v instanceof Object[]) {
                Object[] a = (Object[]) v;
                Link.Link2D f = r.link.first2D();
                for (int k = 0; k < a.length; k++)
                    setResult(new Link(f.row, f.col + k), a[k]);
            } else setResult(new Link(r.link.single()), v);
        }
    }

    private void setResult(Link link, Object value) {
        Cell cell = getCell(link);
        if (cell == null) {
            cell = new Cell(value);
            cell.modification = getModificationNext();
            putCell(link, cell);
        } else {
            cell.value = value;
            cell.modification = getModificationNext();
            fireCellUpdated(link);
        }
    }

    private File folder() {
        return new File(sConf.localFolder);
    }

    public void loadCells(ASysEnv env, STable table) throws Exception {
        File f = new File(folder(), "cells.xml");
        if (!f.exists()) return;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
        version = root.getAttribute("version");
        rowCount = Math.max(1, Integer.parseInt(root.getAttribute("rows")));
        colCount = Math.max(1, Integer.parseInt(root.getAttribute("cols")));
        NodeList list = root.getElementsByTagName("cell");
        synchronized (this) {
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                Cell c = new Cell(readValue(e, env));
                if (e.hasAttribute("title")) c.setTitle(e.getAttribute("title"));
                c.modification = getModificationNext();
                NodeList procs = e.getElementsByTagName("proc");
                if (procs.getLength() > 0) {
                    Element p = (Element) procs.item(0);
                    c.proc = new Proc(p.getAttribute("name"));
                    c.proc.enabled = !"false".equals(p.getAttribute("enabled"));
                    NodeList as = p.getElementsByTagName("arg");
                    for (int k = 0; k < as.getLength(); k++) {
                        Element a = (Element) as.item(k);
                        c.proc.argList.add(new Proc.Arg(a.getAttribute("name"),
                            a.hasAttribute("link") ? (Object) new Link(a.getAttribute("link")) : a.getAttribute("value")));
                    }
                    NodeList rs = p.getElementsByTagName("res");
                    for (int k = 0; k < rs.getLength(); k++) {
                        Element r = (Element) rs.item(k);
                        c.proc.resList.add(new Proc.Res(r.getAttribute("name"), new Link(r.getAttribute("link"))));
                    }
                }
                cells.put(e.getAttribute("link"), c);
            }
        }
        fireTableStructureChanged();
    }

    private Object readValue(Element e, ASysEnv env) throws Exception {
        String type = e.getAttribute("type"), v = e.getAttribute("value");
        if (type.equals("image")) return env.linkObject("AImage", "file:" + new File(folder(), v), true);
        if (type.equals("double")) return Double.valueOf(v);
        if (type.equals("error")) return new Error(new ASysException(v));
        return type.equals("string") ? v : null;
    }

    /** Writes cells.xml into saveDir, images as PNG files whose names go into resources. */
    public void saveCells(ASysEnv env, STable table, boolean isSaveAs, HashSet resources, File saveDir) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("cells");
        doc.appendChild(root);
        root.setAttribute("version", VERSION);
        root.setAttribute("rows", "" + rowCount);
        root.setAttribute("cols", "" + colCount);
        synchronized (this) {
            for (Iterator i = new TreeMap(cells).entrySet().iterator(); i.hasNext(); ) {
                Map.Entry en = (Map.Entry) i.next();
                Cell c = (Cell) en.getValue();
                Element e = doc.createElement("cell");
                root.appendChild(e);
                e.setAttribute("link", (String) en.getKey());
                if (c.getTitle() != null) e.setAttribute("title", c.getTitle());
                Object v = c.value;
                if (v instanceof AImage) {
                    String name = en.getKey() + ".png";
                    ImageIO.write(((AImage) v).getImage(), "png", new File(saveDir, name));
                    resources.add(name);
                    e.setAttribute("type", "image");
                    e.setAttribute("value", name);
                } else if (v instanceof Number || v instanceof String || v instanceof Error) {
                    e.setAttribute("type", v instanceof Number ? "double" : v instanceof Error ? "error" : "string");
                    e.setAttribute("value", v instanceof Error ? ((Error) v).exception.getMessage() : v.toString());
                }
                if (c.proc == null) continue;
                Element p = doc.createElement("proc");
                e.appendChild(p);
                p.setAttribute("name", c.proc.name);
                p.setAttribute("enabled", "" + c.proc.enabled);
                for (Iterator k = c.proc.argList.iterator(); k.hasNext(); ) {
                    Proc.Arg a = (Proc.Arg) k.next();
                    Element ae = doc.createElement("arg");
                    p.appendChild(ae);
                    ae.setAttribute("name", a.name);
                    ae.setAttribute(a.value instanceof Link ? "link" : "value", String.valueOf(a.value));
                }
                for (Iterator k = c.proc.resList.iterator(); k.hasNext(); ) {
                    Proc.Res r = (Proc.Res) k.next();
                    Element re = doc.createElement("res");
                    p.appendChild(re);
                    re.setAttribute("name", r.name);
                    re.setAttribute("link", r.link.toString());
                }
            }
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(new File(saveDir, "cells.xml")));
        version = VERSION;
    }

    /** True when the loaded cells were written by this version. */
    public boolean testVersion() {
        return VERSION.equals(version) || version.length() == 0;
    }

    public void dispose() {
        execListeners.clear();
    }
}
