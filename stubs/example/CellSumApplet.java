/*
 * Example applet (name it in a table's conf.xml as <applet class="example.CellSumApplet"/>): shows
 * the value of cell A1 and refreshes it after every execution and every cell change.
 */
package example;

import com.simagis.model.applet.Applet;
import com.simagis.model.applet.AppletContext;
import com.simagis.model.applet.ProcessEvent;

import dorlavik.cell.Link;

import java.awt.BorderLayout;
import java.awt.EventQueue;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CellSumApplet extends JPanel implements Applet {
    private static final Link A1 = new Link("A1");
    private final JLabel label = new JLabel();

    public CellSumApplet() {
        super(new BorderLayout());
        add(label, BorderLayout.NORTH);
    }

    public void init(final AppletContext context) {
        context.setTitle("A1");
        context.setToolTip("Value of cell A1");
        context.addProcessListener(new AppletContext.ProcessListener() {
            public void started(ProcessEvent e) {
            }

            public void stoped(ProcessEvent e) {
                EventQueue.invokeLater(() -> refresh(context));
            }
        });
        context.addCellFocusListener(e -> refresh(context));
        refresh(context);
    }

    public void done(AppletContext context) {
    }

    private void refresh(AppletContext context) {
        label.setText("A1 = " + context.getValueAt(A1));
    }
}
