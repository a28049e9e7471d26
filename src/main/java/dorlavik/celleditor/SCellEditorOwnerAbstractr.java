/*
 * Base of the owner of a cell editor window: keeps the listeners of system actions (such as
 * "print") sent to the editor, and the print settings shared by printing and page setup.
 */
package dorlavik.celleditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

public abstract class SCellEditorOwnerAbstractr {
    /**
     * Page format and printer settings of the whole application; the page setup dialog edits
     * them and every print job starts from them.
     */
    public static final PrintRequestAttributeSet printRequestAttributeSet =
        new HashPrintRequestAttributeSet();

    private final List systemActionListeners = new ArrayList();

    public synchronized void addActionListener(ActionListener l) {
        systemActionListeners.add(l);
    }

    public synchronized void removeActionListener(ActionListener l) {
        systemActionListeners.remove(l);
    }

    /**
     * Passes the action to every registered listener, in the order they were added.
     */
    public void fireSystemAction(String action, ActionEvent e) {
        Object[] a;
        synchronized (this) {
            a = systemActionListeners.toArray();
        }
        for (int i = 0; i < a.length; i++)
            ((ActionListener) a[i]).actionPerformed(e);
    }
}
