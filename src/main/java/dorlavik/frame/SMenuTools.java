/*
 * Menu helpers: adds the table's own help entries, from the configuration's
 * <help><item text=".." href=".."/><separator/>...</help>, at the top of the Help menu.
 */
package dorlavik.frame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SMenuTools {
    /**
     * Inserts one menu item per "item" child, followed by a separator; choosing an item opens its
     * href with the desktop, a relative file path being resolved against the table folder.
     */
    public static void addHelpElements(SConf sConf, JMenu menu) {
        Element help = sConf.getElementByTagName("help");
        if (help == null)
            return;
        int index = 0;
        for (Node n = help.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element e = (Element) n;
            if ("separator".equals(e.getNodeName())) {
                menu.insertSeparator(index++);
            } else if ("item".equals(e.getNodeName())) {
                String href = e.getAttribute("href");
                File file = sConf.localFolder == null ? null : new File(sConf.localFolder, href);
                final String target = file != null && !new File(href).isAbsolute() && file.exists()
                    ? file.getAbsolutePath() : href;
                JMenuItem item = new JMenuItem(e.getAttribute("text"));
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        tools.Shell.open(target);
                    }
                });
                menu.insert(item, index++);
            }
        }
        if (index > 0)
            menu.insertSeparator(index);
    }
}
