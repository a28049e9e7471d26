/*
 * Window of one cell of a table. It shares the model, configuration and executor of its owner
 * panel and is built by SPanel's own UI code with isPanel false: the cell's value editor fills the
 * right side in place of the table, and the function page of the cell is on the left (collapsed
 * when the cell has no function). As a dialog (the "query" action) it shows Apply and Reset; both
 * hide the window. Closing only hides it; the owner disposes it when the table closes.
 */
package dorlavik.frame;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import org.w3c.dom.Element;

import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.celleditor.SCellEditorOwnerAbstractr;
import dorlavik.frame.print.BatchPrintDialog;

public class SPanelCell extends SPanel {
    final SPanel owner;
    final Link link;
    /**
     * The "cell-window" element of the configuration; it keeps this window's bounds, dividers and
     * (written by the owner at save) its visibility.
     */
    public final Element domElement;
    /**
     * Receives system actions sent to the cell window, such as "print".
     */
    public final SCellEditorOwnerAbstractr cellEditorOwner = new SCellEditorOwnerAbstractr() {};
    private boolean isDialog;

    public SPanelCell(SPanel owner, Link link, Element conf) {
        this.owner = owner;
        this.link = link;
        this.domElement = conf;
        isPanel = false;
        exitOnCloseLast = false;
        sModel1 = owner.sModel1;
        sConf = owner.sConf;
        sysExec = owner.sysExec;
        localFolder = owner.localFolder;
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        setIconImage(owner.getIconImage());
        try {
            jbInit();
            jInit();
            loadImages();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The value editor takes the place of the table; the Function tab stays on the left.
        jTabbedPane1.remove(jPanelCellObject);
        jPanel2.remove(jScrollPane1);
        jPanel2.add(jPanelCellObject, BorderLayout.CENTER);
        jPanelSouth.add(jPanelDialogButtons, BorderLayout.NORTH);
        // These act on the table's selection, which a cell window does not show.
        jButtonCopy.setVisible(false);
        jButtonPaste.setVisible(false);
        jButtonCellDelete.setVisible(false);
        initCellObjectTab(link);
        onChangeCell(link);
        if (!loadConfPanelBounds(domElement))
            pack();
        cellEditorOwner.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if ("print".equals(e.getActionCommand()))
                    printCells(getLinkArray());
            }
        });
    }

    public boolean hasFunction() {
        Cell c = sModel1.getCell(link);
        return c != null && c.proc != null;
    }

    public boolean isDialog() {
        return isDialog;
    }

    public void setIsDialog(boolean isDialog) {
        this.isDialog = isDialog;
        jPanelDialogButtons.setVisible(isDialog);
        validate();
    }

    Link getLink() {
        return link;
    }

    Link[] getLinkArray() {
        return new Link[] {link};
    }

    Element getPanelElement() {
        return domElement;
    }

    SPanelCell getCellWindow(Link cell, Element el) {
        return owner.getCellWindow(cell, el);
    }

    void onChangeCell(Link cell) {
        super.onChangeCell(cell);
        setTitle(getTitleFromLink(link, null));
    }

    /**
     * With preview on, every argument edit is applied and the cell is run at once.
     */
    public void onChangeProcArgValue() {
        super.onChangeProcArgValue();
        if (jCheckBoxPreview.isSelected())
            jButtonRun_actionPerformed(null);
    }

    /**
     * Prints this cell's value, whatever links are given.
     */
    public void printCells(Link[] links) {
        Cell c = sModel1.getCell(link);
        if (c == null || c.value == null)
            return;
        ArrayList o = new ArrayList(), t = new ArrayList(), l = new ArrayList();
        o.add(c.value);
        t.add(c.getTitle());
        l.add(link);
        BatchPrintDialog d = new BatchPrintDialog(sysExec.createEnv(), o, t, l,
            SCellEditorOwnerAbstractr.printRequestAttributeSet, this);
        d.show();
        d.toFront();
    }

    void jMenuItemSaveTable_actionPerformed(ActionEvent e) {
        owner.jMenuItemSaveTable_actionPerformed(e);
    }

    void jMenuItemSaveTableAs_actionPerformed(ActionEvent e) {
        owner.jMenuItemSaveTableAs_actionPerformed(e);
    }

    /**
     * Applies pending edits of the value and of the function, then hides the dialog.
     */
    void jButtonDialogApply_actionPerformed(ActionEvent e) {
        if (jButtonCellObjectApply1.isEnabled())
            jButtonCellObjectApply1.doClick(0);
        jButtonApply_actionPerformed(e);
        setVisible(false);
    }

    /**
     * Discards pending edits, then hides the dialog.
     */
    void jButtonDialogReset_actionPerformed(ActionEvent e) {
        if (jButtonCellObjectCancel.isEnabled())
            jButtonCellObjectCancel.doClick(0);
        jButtonCancel_actionPerformed(e);
        setVisible(false);
    }

    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            setVisible(false);
        } else {
            super.processWindowEvent(e);
        }
    }

    /**
     * Also detaches this window's listeners from the shared model.
     */
    public void dispose() {
        if (cellObjectTableModelListener != null)
            sModel1.removeTableModelListener(cellObjectTableModelListener);
        sModel1.removeTableModelListener(sTable1);
        super.dispose();
    }
}
