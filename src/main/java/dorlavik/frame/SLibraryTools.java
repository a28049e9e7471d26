/*
 * The function library: the catalogue <library><folder text=".."><function text=".."
 * function="pkg.Class.method(T)"/></folder></library> kept in .library.xml beside the library
 * folder, shown as a tree (Library tab) or as menus (Library menu); choosing a function hands it
 * to a Listener.
 */
package dorlavik.frame;

import algart.ASysEnv;
import algart.ASystem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SLibraryTools {
    public interface Listener {
        void functionAssigned(Function f);
    }

    /** A library entry: its caption and the procedure name it runs. */
    public static class Function {
        public final String text, function;

        public Function(String text, String function) {
            this.text = text;
            this.function = function;
        }

        public String toString() {
            return text;
        }
    }

    static File getLibraryFile() {
        return new File(new File(ASystem.getLibraryPath()).getAbsoluteFile().getParentFile(), ".library.xml");
    }

    /** The root element of .library.xml, or null when the file is absent or unreadable. */
    public static Element getLibraryFromFile() {
        File file = getLibraryFile();
        if (!file.isFile())
            return null;
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * A tree of the library file's folders and functions; double-click or Enter on a function
     * assigns it. Outside devMode functions unknown to env are left out; in devMode all are shown
     * with their procedure names as tool tips, and captions can be edited for storeTree.
     */
    public static JTree createTree(ASysEnv env, final Listener listener, boolean devMode) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Library");
        addNodes(root, getLibraryFromFile(), devMode ? null : env);
        DefaultTreeModel model = new DefaultTreeModel(root) {
            public void valueForPathChanged(TreePath path, Object newValue) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
                Object old = node.getUserObject();
                node.setUserObject(old instanceof Function ? new Function(newValue.toString(),
                    ((Function) old).function) : newValue);
                nodeChanged(node);
            }
        };
        final JTree tree = new JTree(model) {
            public String getToolTipText(MouseEvent e) {
                TreePath p = getPathForLocation(e.getX(), e.getY());
                Object o = p == null ? null : ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
                return o instanceof Function ? ((Function) o).function : null;
            }
        };
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setEditable(devMode);
        if (devMode)
            javax.swing.ToolTipManager.sharedInstance().registerComponent(tree);
        tree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2)
                    assign(tree.getPathForLocation(e.getX(), e.getY()), listener);
            }
        });
        tree.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    assign(tree.getSelectionPath(), listener);
            }
        });
        return tree;
    }

    private static void assign(TreePath path, Listener listener) {
        Object o = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        if (o instanceof Function)
            listener.functionAssigned((Function) o);
    }

    /** Adds the folder and function children of element under node; env (if any) filters functions. */
    private static void addNodes(DefaultMutableTreeNode node, Element element, ASysEnv env) {
        if (element == null)
            return;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element e = (Element) n;
            if ("folder".equals(e.getNodeName())) {
                DefaultMutableTreeNode folder = new DefaultMutableTreeNode(e.getAttribute("text"));
                addNodes(folder, e, env);
                node.add(folder);
            } else if ("function".equals(e.getNodeName())) {
                String function = e.getAttribute("function");
                if (env == null || env.newProcedure(function) != null)
                    node.add(new DefaultMutableTreeNode(new Function(e.getAttribute("text"), function), false));
            }
        }
    }

    /** Writes the tree's folders and functions back to .library.xml. */
    public static void storeTree(ASysEnv env, JTree tree) {
        if (tree == null)
            return;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            doc.appendChild(storeNode(doc, "library", (DefaultMutableTreeNode) tree.getModel().getRoot()));
            SConf.write(doc, getLibraryFile());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static Element storeNode(Document doc, String tag, DefaultMutableTreeNode node) {
        Element e = doc.createElement(tag);
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            Object o = child.getUserObject();
            if (o instanceof Function) {
                Element f = (Element) e.appendChild(doc.createElement("function"));
                f.setAttribute("text", ((Function) o).text);
                f.setAttribute("function", ((Function) o).function);
            } else {
                Element folder = storeNode(doc, "folder", child);
                folder.setAttribute("text", String.valueOf(o));
                e.appendChild(folder);
            }
        }
        return e;
    }

    /** Adds a submenu per folder and a menu item per function of element (may be null) to menu. */
    public static void addToMenu(JMenu menu, Element element, final Listener listener) {
        if (element == null)
            return;
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element e = (Element) n;
            if ("folder".equals(e.getNodeName())) {
                JMenu sub = new JMenu(e.getAttribute("text"));
                addToMenu(sub, e, listener);
                menu.add(sub);
            } else if ("function".equals(e.getNodeName())) {
                final Function f = new Function(e.getAttribute("text"), e.getAttribute("function"));
                JMenuItem item = new JMenuItem(f.text);
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        listener.functionAssigned(f);
                    }
                });
                menu.add(item);
            }
        }
    }
}
