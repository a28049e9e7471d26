/*
 * "Results" page of a cell's function: one row per result of the function with the cell link
 * its value goes to (a trailing ':' spreads an array along the row). OK keeps the edited links in
 * `result`, Cancel leaves it null; both take the page out of its tabbed pane, and the panel then
 * stores `result` in the cell.
 */
package dorlavik.frame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import algart.ASysProcInfo;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;

public class SResultsTab extends JPanel {
    /**
     * True once OK or Cancel closed the page, as opposed to removal by the panel.
     */
    public boolean isUserAction;
    /**
     * The new result list (of Proc.Res), or null when nothing is to change.
     */
    public List result;

    /**
     * resList is the cell's current list of Proc.Res; it is not changed here.
     */
    public SResultsTab(ASysProcInfo procInfo, List resList) {
        super(new BorderLayout());
        ASysProcInfo.Res[] res = procInfo.getResArray();
        final String[] names = new String[res.length];
        final JTextField[] fields = new JTextField[res.length];
        JPanel rows = new JPanel(new GridLayout(0, 2, 4, 2));
        for (int i = 0; i < res.length; i++) {
            names[i] = res[i].name;
            fields[i] = new JTextField(8);
            for (Iterator j = resList.iterator(); j.hasNext();) {
                Proc.Res r = (Proc.Res) j.next();
                if (r.name.equals(names[i]) && r.link != null)
                    fields[i].setText(r.link.toString());
            }
            rows.add(new JLabel(names[i] + " (" + res[i].className + ")"));
            rows.add(fields[i]);
        }
        JPanel north = new JPanel(new BorderLayout());
        north.add(rows, BorderLayout.NORTH);
        add(north, BorderLayout.CENTER);
        JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        add(buttons, BorderLayout.SOUTH);
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                List list = new ArrayList();
                for (int i = 0; i < names.length; i++) {
                    String text = fields[i].getText().trim();
                    if (text.length() == 0)
                        continue;
                    try {
                        list.add(new Proc.Res(names[i], new Link(text)));
                    } catch (RuntimeException ex) {
                        Toolkit.getDefaultToolkit().beep();
                        fields[i].requestFocus();
                        return;
                    }
                }
                close(list);
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(null);
            }
        });
    }

    void close(List result) {
        this.result = result;
        isUserAction = true;
        if (getParent() != null)
            getParent().remove(this);
    }
}
