/*
 * Page setup of the application: the page dialog of the printer job, shown above the given
 * window, edits the print settings shared by all printing.
 */
package dorlavik.frame.print;

import java.awt.Window;
import java.awt.print.PrinterJob;

import javax.print.attribute.standard.DialogOwner;

import dorlavik.celleditor.SCellEditorOwnerAbstractr;

public class PageSetupDialog {
    /**
     * Shows the dialog owned by owner (a null owner centers it on the screen); on OK the chosen
     * settings are kept in SCellEditorOwnerAbstractr.printRequestAttributeSet.
     */
    public static void showAbove(Window owner) {
        javax.print.attribute.PrintRequestAttributeSet attributes =
            SCellEditorOwnerAbstractr.printRequestAttributeSet;
        if (owner != null)
            attributes.add(new DialogOwner(owner));
        try {
            PrinterJob.getPrinterJob().pageDialog(attributes);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            attributes.remove(DialogOwner.class);
        }
    }
}
