/*
 * A Swing main window built around a cell table (sTable1 over sModel1), whose menu and toolbar
 * handlers act on the cell or cells picked by getLink and getLinkArray. Handlers read cell values
 * from the model to save images, print, or edit a function's result list in an extra "Results"
 * tab. Many buttons and menu items forward to one shared handler, and delete actions are turned
 * into synthetic Delete key presses on the table. Help is resolved through locale fallback chains
 * for both the help index file and per-function pages. Web links carry a query built after the
 * shared licTest has been joined.
 */
package dorlavik.frame;

import algart.ASysEnv;
import algart.ASysException;
import algart.ASystem;
import algart.lib.AImage;
import algart.lib.ATools;
import algart.lib.HtmlPage;
import algart.s7.S7SysProcInfo;
import algart.swing.AJFrame;
import algart.swing.AJOptionPane;

import com.dorlavik.image.Tools;
import com.simagis.SimagisResources;
import com.simagis.install.ProductWebQuery;
import com.simagis.model.dialogs.ImagesChoiceOp;
import com.simagis.model.dialogs.ImagesChooser;
import com.simagis.model.dialogs.NewSimagisDialog;
import com.simagis.model.dialogs.SimagisChoiceOp;
import com.simagis.model.dialogs.SimagisHelp;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import dorlavik.Application;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.renderer.CellRenderer;
import dorlavik.celleditor.SCellEditorOwnerAbstractr;
import dorlavik.exec.SysExec;
import dorlavik.frame.print.BatchPrintDialog;
import dorlavik.table.ExecListener;
import dorlavik.table.SModel;
import dorlavik.table.STable;
import dorlavik.table.TableSize;

import tools.Shell;

/**
 * The window doubles as the status, exec and web-query listener, so other components can call back
 * into it through those interfaces.
 */
public class SPanel extends AJFrame implements StatusListener, ExecListener, ProductWebQuery {

    /**
     * One instance is shared by every panel; getWebQuery joins it before reading product numbers,
     * so the first query may block until it is done.
     */
    private static LicTest licTest = new LicTest();

    /**
     * Read by the Results tab listener so that tab removals during a cell change do not write
     * results back into the model.
     */
    boolean inOnChangeCell = false;
    SMemory sMemory;
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    STable sTable1 = new STable();
    SModel sModel1 = new SModel();
    SysExec sysExec;
    JCheckBox jCheckBoxFunctionEnabled = new JCheckBox();
    JTextField jTextFieldFunctionName = new JTextField();
    Box boxNorth;
    JPopupMenu jPopupMenuFunctionName = new JPopupMenu();
    JCheckBoxMenuItem jCheckBoxMenuItemMemory = new JCheckBoxMenuItem();
    /**
     * Cache for getHelpIndexHtmlFile; once set, the file lookup is not repeated for the rest of
     * the run.
     */
    static File helpIndexHtmlFile = null;
    JEditorPane jEditorPaneFunctionHelp = new JEditorPane();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowTitle = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowObjectInfo = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowLinkedCells = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowDebugInfo = new JCheckBoxMenuItem();

    void jMenuItemExit_actionPerformed(ActionEvent e) {
        Application.exit();
    }

    void jMenuItemNewTable_actionPerformed(ActionEvent e) {
        SimagisChoiceOp.getInstance().show(this, NewSimagisDialog.getNewSiamgis(this));
    }

    void jMenuItemSaveImage_actionPerformed(ActionEvent e) {
        Link link = getLink();
        Cell cell = sModel1.getCell(link);
        if (cell == null) {
            return;
        }
        // Only image values can be saved; any other value, or an empty cell, makes the action do
        // nothing.
        if (!(cell.value instanceof AImage)) {
            return;
        }
        final AImage image = (AImage) cell.value;
        final String fileName = ATools.toSOrNull(ImagesChoiceOp.getInstance().showSaveDialog(this, new ImagesChooser.ASysEnvCreator() {
            public ASysEnv create() {
                return sysExec.createEnv();
            }
        }));
        if (fileName == null) {
            return;
        }
        // ASystem's environment is global, so the save runs under the exec's Swing environment and
        // the previous one is put back in finally, even when saving throws.
        ASysEnv save = ASystem.getEnv();
        try {
            try {
                ASystem.setEnv(sysExec.getSysSwing());
                Tools.saveToFile(image, fileName);
            } finally {
                ASystem.setEnv(save);
            }
        } catch (Throwable ex) {
            dorlavik.cell.Error er = new dorlavik.cell.Error(new ASysException(ex));
            AJOptionPane.showMessageDialog(this, er.toHtml());
        }
    }

    private boolean isSelfOnlyPrintable(Object object) {
        if (object instanceof HtmlPage) {
            return true;
        }
        // The check is case-sensitive, so a string starting with "<HTML" is not treated as
        // self-printable.
        if (object instanceof String && object.toString().startsWith("<html")) {
            return true;
        }
        return false;
    }

    public void printCells(Link[] links) {
        // Values, titles and links are kept in three parallel lists with matching indexes; cells
        // that are missing or hold null are skipped in all three, so the indexes stay aligned.
        ArrayList o = new ArrayList();
        ArrayList t = new ArrayList();
        ArrayList l = new ArrayList();
        for (int i = 0; i < links.length; i++) {
            Link link = links[i];
            Cell cell = sModel1.getCell(link);
            if (cell != null && cell.value != null) {
                o.add(cell.value);
                t.add(cell.getTitle());
                l.add(link);
            }
        }
        if (o.size() == 0) return;

        // A single HTML-like value is shown through showCell in "print" mode instead of the batch
        // dialog; with two such values the batch dialog is used.
        if (o.size() == 1 && isSelfOnlyPrintable(o.get(0))) {
            showCell((Link)l.get(0), false, "print");
            return;
        }

        BatchPrintDialog batchPrintDialog = new BatchPrintDialog(
            sysExec.createEnv(), o, t, l, SCellEditorOwnerAbstractr.printRequestAttributeSet, null);
        batchPrintDialog.show();
        batchPrintDialog.toFront();
    }

    void jButtonPrint_actionPerformed(ActionEvent e) {
        printCells(getLinkArray());
    }

    void jMenuItemPack_actionPerformed(ActionEvent e) {
        pack();
    }

    /**
     * Synchronized so that concurrent first calls set the cache only once.
     */
    static synchronized File getHelpIndexHtmlFile() {
        if (helpIndexHtmlFile != null) {
            return helpIndexHtmlFile;
        }
        // The help folder is a sibling of the library path's parent directory entry, named "help".
        final File root = new File(new File(ASystem.getLibraryPath()).getParentFile(), "help");
        Locale locale = Locale.getDefault();
        // Tried from most to least specific; for an en_US locale with no variant the names are
        // index_en_US_.html, index_en_US.html, index_en.html, then index.html.
        File result = new File(root, "index_" + locale.getLanguage() + "_" + locale.getCountry()
            + "_" + locale.getVariant() + ".html");
        if (!result.exists()) {
            result = new File(root, "index_" + locale.getLanguage() + "_" + locale.getCountry() + ".html");
        }
        if (!result.exists()) {
            result = new File(root, "index_" + locale.getLanguage() + ".html");
        }
        if (!result.exists()) {
            // index.html is the final fallback and is returned whether or not it exists.
            result = new File(root, "index.html");
        }
        helpIndexHtmlFile = result;
        return result;
    }

    void jMenuItemHelpContents_actionPerformed(ActionEvent e) {
        SimagisHelp.getInstance().show(this);
    }

    public String getWebQuery() {
        // A failed or interrupted join is only printed; the query is still built from whatever
        // licTest holds.
        try {
            licTest.join();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        // Product numbers are joined with "+", and the time parameter makes each URL unique.
        return "?products=" + licTest.getProductNums("+")
            + "&locale=" + Locale.getDefault() + "&time=" + System.currentTimeMillis();
    }

    /**
     * Each help web action appends the same query to its own base URI, logs the URL to standard
     * output and opens it with Shell.
     */
    void jMenuItemHelpUpdates_actionPerformed(ActionEvent e) {
        String url = SimagisResources.getUpdatesUri() + getWebQuery();
        System.out.println(url);
        Shell.open(url);
    }

    void jMenuItemHelpSupport_actionPerformed(ActionEvent e) {
        String url = SimagisResources.getSupportUri() + getWebQuery();
        System.out.println(url);
        Shell.open(url);
    }

    void jMenuItemHelpHomePage_actionPerformed(ActionEvent e) {
        String url = SimagisResources.getHomeUri() + getWebQuery();
        System.out.println(url);
        Shell.open(url);
    }

    void jButtonDialogApply_actionPerformed(ActionEvent e) {
    }

    void jButtonDialogReset_actionPerformed(ActionEvent e) {
    }

    void jMenuItemFunctionResults_actionPerformed(ActionEvent e) {
        int FUNCTION_INDEX = 0;
        int RESULT_INDEX = FUNCTION_INDEX + 1;
        // The Results tab is created once and reused; later calls only select it.
        int index = jTabbedPane1.indexOfTab("Results");
        // The new tab is bound to the link and cell selected at creation time.
        if (index == -1) {
            Link link = getLink();
            Cell cell = sModel1.getCell(link);
            S7SysProcInfo procInfo = newS7SysProcInfo(
                sysExec.getSysSwing(), cell.proc.name, link, cell);
            final SResultsTab sResultsTab = new SResultsTab(procInfo, cell.proc.resList);
            sResultsTab.addAncestorListener(new AncestorListener() {
                public void ancestorAdded(AncestorEvent event) {
                }

                public void ancestorMoved(AncestorEvent event) {
                }

                public void ancestorRemoved(AncestorEvent event) {
                    // Removals triggered by a cell change, or not flagged as a user action by the
                    // tab, leave the model untouched.
                    if (inOnChangeCell) {
                        return;
                    }
                    if (!sResultsTab.isUserAction) {
                        return;
                    }
                    // Focus goes back to the first tab, but the stored results change only when
                    // the tab produced a non-null result.
                    jTabbedPane1.setSelectedIndex(0);
                    if (sResultsTab.result == null) {
                        return;
                    }
                    assert link.equals(getLink());
                    Cell cell = sModel1.getCell(link);
                    // The cell's result list is emptied and refilled in place, and the model is
                    // told its result info is stale.
                    cell.proc.resList.clear();
                    cell.proc.resList.addAll(sResultsTab.result);
                    sModel1.invalidateResInfo();
                }
            });
            // Inserted at index 1, directly after the tab at index 0.
            jTabbedPane1.insertTab("Results", null, sResultsTab, null, RESULT_INDEX);
            index = RESULT_INDEX;
        }
        jTabbedPane1.setSelectedIndex(index);
    }

    void jTextFieldFunctionName_mouseClicked(MouseEvent e) {
        // The popup depends on the checkbox being enabled, not on whether it is ticked.
        if (jCheckBoxFunctionEnabled.isEnabled() && SwingUtilities.isRightMouseButton(e)) {
            jPopupMenuFunctionName.show(jTextFieldFunctionName, e.getX(), e.getY());
        }
    }

    /**
     * One handler serves all four tooltip items; it copies every checkbox state into static
     * CellRenderer flags, which apply to every renderer at once.
     */
    void jCheckBoxMenuItemTableToolTipsShowXXX_actionPerformed(ActionEvent e) {
        CellRenderer.showTollTipsTitle = jCheckBoxMenuItemTableToolTipsShowTitle.isSelected();
        CellRenderer.showTollTipsObjectInfo = jCheckBoxMenuItemTableToolTipsShowObjectInfo.isSelected();
        CellRenderer.showTollTipsLinkedCells = jCheckBoxMenuItemTableToolTipsShowLinkedCells.isSelected();
        CellRenderer.showTollTipsDebugInfo = jCheckBoxMenuItemTableToolTipsShowDebugInfo.isSelected();
    }

    void jButtonCopy_actionPerformed(ActionEvent e) {
        // The TransferHandler action takes its target from the event source, so passing sTable1
        // runs the table's own copy or paste.
        TransferHandler.getCopyAction().actionPerformed(new ActionEvent(sTable1, 0, null));
    }

    void jButtonPaste_actionPerformed(ActionEvent e) {
        TransferHandler.getPasteAction().actionPerformed(new ActionEvent(sTable1, 0, null));
    }

    void jMenuItemEditCopy_actionPerformed(ActionEvent e) {
        jButtonCopy_actionPerformed(e);
    }

    void jMenuItemEditPaste_actionPerformed(ActionEvent e) {
        jButtonPaste_actionPerformed(e);
    }

    void jMenuItemEditDelete_actionPerformed(ActionEvent e) {
        // Delete is routed through the table's key handler as a synthetic Delete key press,
        // keeping the menu event's modifiers.
        sTable1_keyPressed(new KeyEvent(sTable1, 0, 0L, e.getModifiers(), KeyEvent.VK_DELETE, ' '));
    }

    void jMenuItemEditDeleteAll_actionPerformed(ActionEvent e) {
        // Delete all forces CTRL on the synthetic Delete key, whatever modifiers the menu event
        // had.
        sTable1_keyPressed(new KeyEvent(sTable1, 0, 0L, KeyEvent.CTRL_MASK, KeyEvent.VK_DELETE, ' '));
    }

    void jMenuItemPasteSpecial_actionPerformed(ActionEvent e) {
        try {
            // The table's paste-as flag is set before the normal paste so that the paste runs in
            // that mode; failures are only printed.
            sTable1.pasteAsMode = true;
            jButtonPaste_actionPerformed(e);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Synchronized so that SMemory is created and added to the north box at most once.
     */
    synchronized void jCheckBoxMenuItemMemory_actionPerformed(ActionEvent e) {
        if (sMemory == null) {
            boxNorth.add(sMemory = new SMemory());
        }
        sMemory.setVisible(jCheckBoxMenuItemMemory.isSelected());
        // Revalidation re-lays out the box after the memory view is shown or hidden.
        boxNorth.validate();
    }

    void jMenuItemAbout_actionPerformed(ActionEvent e) {
        SAboutDialog.show(this);
    }

    void jEditorPaneFunctionHelp_hyperlinkUpdate(HyperlinkEvent e) {
        HyperlinkEvent.EventType eventType = e.getEventType();
        // Entering a link shows a hand cursor; leaving or clicking restores the default, and a
        // click loads the target into the same pane.
        if (eventType == HyperlinkEvent.EventType.ENTERED) {
            jEditorPaneFunctionHelp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if (eventType == HyperlinkEvent.EventType.EXITED) {
            jEditorPaneFunctionHelp.setCursor(Cursor.getDefaultCursor());
        } else if (eventType == HyperlinkEvent.EventType.ACTIVATED) {
            jEditorPaneFunctionHelp.setCursor(Cursor.getDefaultCursor());
            HelpLinks.setPage(jEditorPaneFunctionHelp, e.getURL());
        }
    }

    void jButtonNewTable_actionPerformed(ActionEvent e) {
        jMenuItemNewTable_actionPerformed(e);
    }

    void jButtonCellDelete_actionPerformed(ActionEvent e) {
        jMenuItemEditDelete_actionPerformed(e);
    }

    void jMenuItemCellOpen_actionPerformed(ActionEvent e) {
        showCell(getLink());
    }

    void jMenuItemCellCopy_actionPerformed(ActionEvent e) {
        jMenuItemEditCopy_actionPerformed(e);
    }

    void jMenuItemCellPaste_actionPerformed(ActionEvent e) {
        jMenuItemEditPaste_actionPerformed(e);
    }

    void jMenuItemCellDelete_actionPerformed(ActionEvent e) {
        jMenuItemEditDelete_actionPerformed(e);
    }

    void jMenuItemCellDeleteAll_actionPerformed(ActionEvent e) {
        jMenuItemEditDeleteAll_actionPerformed(e);
    }

    void jMenuItemSetRowColCount_actionPerformed(ActionEvent e) {
        TableSize.Size oldSize = new TableSize.Size(sModel1.getRowCount(), sModel1.getColumnCount());
        // Reference comparison: the resize is skipped only when inputSize returns the very object
        // it was given.
        TableSize.Size newSize = TableSize.inputSize(this, oldSize);
        if (newSize == oldSize) {
            return;
        }
        sModel1.setRowColCount(newSize.row, newSize.col);
    }

    /**
     * Helpers for the function help pane: loading pages, finding a help resource for a function
     * name by locale, and a fixed URL used when reloading.
     */
    private static final class HelpLinks {
        private static final String FUNCTION_HELP1 = "/help/functions/";
        private static final String FUNCTION_HELP2 = ".html";

        public static void setPage(JEditorPane jEditorPane, URL url) {
            try {
                // reset the stream property so that setPage reloads even the same URL
                jEditorPane.getDocument().putProperty(Document.StreamDescriptionProperty, NULL_URL);
                jEditorPane.setPage(url);
            } catch (IOException ex) {
                // A load failure is shown as the pane's text instead of being thrown.
                jEditorPane.setText(ex.getLocalizedMessage());
            }
        }

        /**
         * Lookups are absolute classpath paths under /help/functions; for en_US the full locale
         * string is tried first (NAME_en_US.html), then NAME_en_US_.html, NAME_en_US.html again,
         * NAME_en.html and NAME.html, and null is returned if none exists.
         */
        public static URL getFunctionHelp(String functionName) {
            Locale locale = Locale.getDefault();
            URL result = HelpLinks.class.
                getResource(FUNCTION_HELP1 + functionName + "_" + locale + FUNCTION_HELP2);
            if (result != null) {
                return result;
            }
            result = HelpLinks.class.
                getResource(FUNCTION_HELP1 + functionName
                + "_" + locale.getLanguage() + "_" + locale.getCountry()
                + "_" + locale.getVariant() + FUNCTION_HELP2);
            if (result != null) {
                return result;
            }
            result = HelpLinks.class.
                getResource(FUNCTION_HELP1 + functionName
                + "_" + locale.getLanguage() + "_" + locale.getCountry() + FUNCTION_HELP2);
            if (result != null) {
                return result;
            }
            result = HelpLinks.class.
                getResource(FUNCTION_HELP1 + functionName
                + "_" + locale.getLanguage() + FUNCTION_HELP2);
            if (result != null) {
                return result;
            }
            return HelpLinks.class.
                getResource(FUNCTION_HELP1 + functionName + FUNCTION_HELP2);
        }

        /**
         * Used only as a placeholder stream property so that a repeated setPage with the same URL
         * still reloads.
         */
        public static final URL NULL_URL = newUrl("file://");

        /**
         * Turns a malformed URL into null instead of an exception, so the static field initialiser
         * cannot fail.
         */
        private static URL newUrl(String url) {
            try {
                return new URL(url);
            } catch (MalformedURLException ex) {
                return null;
            }
        }
    }
}
