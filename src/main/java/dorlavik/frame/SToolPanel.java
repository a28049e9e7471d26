/*
 * A tool panel tab described in XML:
 * <tool-panel title=".." tip=".."><button text=".." action="exec A1, ..." tip=".."/><separator/></tool-panel>.
 * Each button runs its action script through the panel's SysExec.
 */
package dorlavik.frame;

import dorlavik.exec.SysExec;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SToolPanel {
    public final String title, tip;
    public final Component component;
    private final List buttons = new ArrayList();

    private SToolPanel(Element conf, final SPanel panel, final SysExec.ActionListener actionListener) {
        title = conf.getAttribute("title");
        // getAttribute returns an empty string for a missing attribute, so hasAttribute is checked
        // to keep null as the value for no tip.
        tip = conf.hasAttribute("tip") ? conf.getAttribute("tip") : null;
        JPanel grid = new JPanel(new GridLayout(0, 1, 2, 2));
        // Only direct children are read; text nodes, comments and elements other than separator
        // and button are skipped without error.
        for (Node n = conf.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element e = (Element) n;
            if ("separator".equals(e.getNodeName())) {
                grid.add(new JSeparator());
            } else if ("button".equals(e.getNodeName())) {
                final JButton button = new JButton(e.getAttribute("text"));
                // The action script is stored as the button's action command and read back at each
                // click, so the listener always runs whatever command the button holds at that
                // moment.
                button.setActionCommand(e.getAttribute("action"));
                if (e.hasAttribute("tip"))
                    button.setToolTipText(e.getAttribute("tip"));
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent ev) {
                        // Every click starts the script through the owning panel's SysExec, with
                        // that panel and the listener given to the factory.
                        panel.sysExec.startAction(button.getActionCommand(), panel, actionListener);
                    }
                });
                // The list keeps each created button so that enable, disable and dispose can reach
                // them; separators are not in it.
                buttons.add(button);
                grid.add(button);
            }
        }
        JPanel p = new JPanel(new BorderLayout());
        // Putting the grid in NORTH keeps the buttons at their preferred height instead of letting
        // GridLayout stretch them over the whole tab.
        p.add(grid, BorderLayout.NORTH);
        component = p;
    }

    public static SToolPanel createToolPanel(Element conf, SPanel panel, SysExec.ActionListener actionListener) {
        return new SToolPanel(conf, panel, actionListener);
    }

    /** Parses xml (its root is the tool-panel element) and builds the panel from it. */
    public static SToolPanel createToolPanel(String xml, SPanel panel, SysExec.ActionListener actionListener)
        throws Exception {
        // Any parse error is thrown to the caller, and no panel is built.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
        return new SToolPanel(root, panel, actionListener);
    }

    private void setEnabled(boolean value) {
        // Only the buttons change state; the separators and the container are left as they are.
        for (int i = 0; i < buttons.size(); i++)
            ((JButton) buttons.get(i)).setEnabled(value);
    }

    public void enable() {
        setEnabled(true);
    }

    public void disable() {
        setEnabled(false);
    }

    /** Detaches the buttons, so that no action can start from a dropped panel. */
    public void dispose() {
        // After every listener is removed, a button that is still on screen does nothing when
        // clicked; clearing the list then makes later enable or disable calls do nothing.
        for (int i = 0; i < buttons.size(); i++) {
            JButton b = (JButton) buttons.get(i);
            ActionListener[] ls = b.getActionListeners();
            for (int j = 0; j < ls.length; j++)
                b.removeActionListener(ls[j]);
        }
        ((JPanel) component).removeAll();
        buttons.clear();
    }
}
