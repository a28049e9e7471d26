/*
 * Frame that shows a table of cells (an STable over an SModel) and turns button, menu, key and
 * mouse events into edits of that model or into runs started through sysExec. Image input and
 * output pick a file or device, then hand a named procedure and its arguments to
 * sysExec.startInput or startOutput, bound to a cell Link. The handlers share localFolder, sConf
 * (which cells are protected), sysExec and the Apply/Cancel button state. popupLink is captured
 * when the table menu opens and reused later by the set-default-cell-size item. Closing the window
 * runs prepareForClosing before dispose, and exits the application once no panels remain.
 */
package dorlavik.frame;

import algart.ASysEnv;
import algart.ASysProc;
import algart.ASystem;
import algart.lib.AFiles;
import algart.lib.AImage;
import algart.lib.ATools;
import algart.swing.AJFrame;

import com.dorlavik.image.Tools;
import com.simagis.install.ProductWebQuery;
import com.simagis.model.dialogs.ImagesChoiceOp;
import com.simagis.model.dialogs.ImagesChooser;
import com.simagis.model.dialogs.SimagisChoiceOp;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.MenuEvent;
import javax.swing.event.PopupMenuEvent;

import org.w3c.dom.Element;

import dorlavik.Application;
import dorlavik.arg.ArgLinkComponent;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.renderer.CellRenderer;
import dorlavik.exec.SysExec;
import dorlavik.frame.print.PageSetupDialog;
import dorlavik.table.ExecListener;
import dorlavik.table.SModel;
import dorlavik.table.STable;

public class SPanel extends AJFrame
    implements StatusListener, ExecListener, ProductWebQuery
{
    /**
     * Builds a display name for a table folder relative to ASystem.mainDirectory(). With main
     * directory /app: /app/.tmp gives "*tmp*" (a leading dot is swapped for asterisks), /app/a/b
     * gives "a/b" (the path after the main directory and its separator), and a folder outside /app
     * gives its full absolute path. Only direct children of the main directory get the
     * dot-to-asterisk treatment, because that case is tested before the ancestor loop.
     */
    private static String getTableName(File localFolder) {
        File mainDir = ASystem.mainDirectory();
        if (mainDir.equals(localFolder.getParentFile())) {
            String result = localFolder.getName();
            return result.startsWith(".") ? "*" + result.substring(1) + "*" : result;
        }
        for (File i = localFolder; i != null; i = i.getParentFile()) {
            if (mainDir.equals(i))
                return localFolder.getAbsolutePath().substring(i.getAbsolutePath().length() + 1);
        }
        return localFolder.getAbsolutePath();
    }

    /**
     * Depends on localFolder having been set, since new File with a null String throws
     * NullPointerException.
     */
    private String getTableName() {
        return getTableName(new File(localFolder));
    }

    /**
     * Checked in the WINDOW_CLOSING branch after this panel's closing logic. When it is true and
     * Application.panels is empty, the whole application exits.
     */
    public boolean exitOnCloseLast = true;

    /**
     * Supplies the dialog title and the menu text format, so it must be loaded before those
     * handlers run.
     */
    static ResourceBundle res;

    boolean isTemplateMode;
    public String localFolder;
    public SConf sConf;

    /**
     * Applied with setExtendedState only once the window has opened, after the default opened
     * handling has run.
     */
    int windowOpenedState = Frame.NORMAL;

    /**
     * In link-chooser mode, Enter and Escape click this component and then return focus to
     * linkChooserModeLastFocused. Losing table focus also clicks it if it is still selected.
     */
    ArgLinkComponent linkChooserModeLastArgLink;
    Component linkChooserModeLastFocused;
    /**
     * While true, table selection changes are ignored and onChangeCell is not called.
     */
    boolean isSelectOldValueMode;
    /**
     * Set whenever the table menu opens, and read later by
     * jMenuItemSetAsDefaultCellSize_actionPerformed, so that item acts on the cell that was
     * selected when the menu opened.
     */
    Link popupLink;

    STable sTable1 = new STable();
    SModel sModel1 = new SModel();

    SysExec sysExec;

    JPopupMenu jPopupMenuTable = new JPopupMenu();
    JMenuItem jMenuItemSaveLibraryTree = new JMenuItem();

    /**
     * WINDOW_CLOSING is not passed to super, so the frame's default close handling is skipped and
     * this code alone decides the outcome. The window is disposed only if prepareForClosing(true)
     * agrees. Any Throwable is printed, and the exit check still runs afterwards.
     */
    protected void processWindowEvent(WindowEvent e) {
        switch (e.getID()) {
            case WindowEvent.WINDOW_OPENED:
                super.processWindowEvent(e);
                setExtendedState(windowOpenedState);
                break;
            case WindowEvent.WINDOW_CLOSING:
                try {
                    if (prepareForClosing(true))
                        dispose();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                if (Application.panels.isEmpty() && exitOnCloseLast)
                    Application.exit();
                break;
            default:
                super.processWindowEvent(e);
        }
    }

    /**
     * Apply and Cancel stay enabled from the first argument edit until onBeforeExec disables them
     * again.
     */
    public void onChangeProcArgValue() {
        jButtonCancel.setEnabled(true);
        jButtonApply.setEnabled(true);
    }

    /**
     * Swing image chooser; the ASysEnvCreator lets the chooser obtain an environment from sysExec
     * when it needs one. The caller treats a null result as cancel.
     */
    private String queryOpenImageFileNameSwing() {
        return ATools.toSOrNull(ImagesChoiceOp.getInstance().showOpenDialog(this, new ImagesChooser.ASysEnvCreator() {
            public ASysEnv create() {
                return sysExec.createEnv();
            }
        }));
    }

    /**
     * The filter joins Tools.FILE_TYPES with File.pathSeparator. For example, types bmp and tif
     * with ';' as the separator give "*.bmp;*.tif". show() blocks until the dialog closes, and
     * getFile() returns null when the user cancels.
     */
    private String queryOpenImageFileNameAWT() {
        FileDialog fileDialog = new FileDialog(this, res.getString("Load_image_from_file"), FileDialog.LOAD);
        fileDialog.setFile("*." + ATools.toS(Tools.FILE_TYPES, File.pathSeparator + "*."));
        fileDialog.show();
        if (fileDialog.getFile() == null)
            return null;
        return fileDialog.getDirectory() + fileDialog.getFile();
    }

    /**
     * The protection check comes before any dialog opens, so a protected cell only beeps and
     * returns false. Otherwise the chosen name is passed both as the procedure argument and as the
     * label for startInput.
     */
    boolean inputImageFromFile(final Link link, boolean isModalExec, boolean isThread, boolean isSwingDialog) {
        if (sConf.isCellObjectProtected(link.single())) {
            getToolkit().beep();
            System.out.println("Object in cell " + link + " is portected.");
            return false;
        }
        final String fileName = isSwingDialog ? queryOpenImageFileNameSwing() : queryOpenImageFileNameAWT();
        if (fileName == null)
            return false;
        return sysExec.startInput("com.dorlavik.image.Tools.loadImageFromFile(String)",
            new SysExec.Configurable() {
                public void configure(ASysProc exec) {
                    exec.setArgString("fileName", fileName);
                }
            },
            fileName, link, isModalExec, isThread);
    }

    /**
     * Only a cell whose value is an AImage can be saved; an empty or non-image cell returns false
     * before the save dialog opens.
     */
    boolean outputImageToFile(final Link link, boolean isModalExec, boolean isThread)  {
        Cell cell = sModel1.getCell(link);
        if (cell == null)
            return false;
        if (!(cell.value instanceof AImage))
            return false;
        final AImage image = (AImage)cell.value;
        final String fileName = ATools.toSOrNull(
            ImagesChoiceOp.getInstance().showSaveDialog(this, new ImagesChooser.ASysEnvCreator() {
                public ASysEnv create() {
                    return sysExec.createEnv();
                }
            }));
        if (fileName == null)
            return false;
        return sysExec.startOutput("com.dorlavik.image.Tools.saveToFile(AImage,String)",
            new SysExec.Configurable() {
                public void configure(ASysProc exec) {
                    exec.setArgObject("image", image);
                    exec.setArgString("fileName", fileName);
                }
            },
            link, isModalExec, isThread);
    }

    /**
     * The system property s7.image.input (default "dll", compared case-insensitively) selects an
     * in-process capture procedure or an external module named by s7.video.module. Both branches
     * read .image-scales.xml from the main directory. The first branch passes it only when it is
     * non-empty; the external branch passes whatever the load returned.
     */
    boolean inputImageFromVideo(final Link link, boolean isModalExec, boolean isThread) {
        if (System.getProperty("s7.image.input", "dll").equalsIgnoreCase("dll")) {
            return sysExec.startInput("ImageCapture.captureVideo",
                new SysExec.Configurable() {
                    public void configure(ASysProc exec) {
                        exec.setArgBoolean("autoCloseWindow", true);
                        exec.setArgBoolean("captureGray", false);
                        File scaleList = new File(ASystem.mainDirectory(), ".image-scales.xml");
                        String scales = AFiles.loadFileAsStringNoExceptions(scaleList, "UTF-8");
                        if (scales != null && scales.length() > 0)
                            exec.setArgString("scaleList", scales);
                    }
                },
                "Video", link, isModalExec, isThread);
        } else {
            String module = System.getProperty("s7.video.module", "K7MSVideo.exe");
            File scaleList = new File(ASystem.mainDirectory(), ".image-scales.xml");
            String scales = AFiles.loadFileAsStringNoExceptions(scaleList, "UTF-8");
            return sysExec.startInput(this, module,
                new String[]{
                    "scaleList", scales,
                    "autoCloseWindow", "1",
                    "captureGray", "0"},
                "Video", link, isModalExec, isThread);
        }
    }

    /**
     * Same dll-or-external choice as the video input. The TWAIN data source is read from .twainDS,
     * the file that jMenuItemSelectDS_actionPerformed writes. The transfer mode comes from
     * s7.image.input.twain.transferMode, defaulting to "file".
     */
    boolean inputImageFromTwain(final Link link, boolean isModalExec, boolean isThread) {
        if (System.getProperty("s7.image.input", "dll").equalsIgnoreCase("dll")) {
            return sysExec.startInput("ImageCapture.twainAcquire",
                new SysExec.Configurable() {
                    public void configure(ASysProc exec) {
                        exec.setArgString("dataSource", AFiles.loadFileAsStringNoExceptions(
                            new File(ASystem.mainDirectory(), ".twainDS")));
                        exec.setArgString("transferMode",
                            System.getProperty("s7.image.input.twain.transferMode", "file"));
                        exec.setArgBoolean("autoCloseWindow", true);
                        exec.setArgBoolean("showUserInterface", true);
                        File scaleList = new File(ASystem.mainDirectory(), ".image-scales.xml");
                        String scales = AFiles.loadFileAsStringNoExceptions(scaleList, "UTF-8");
                        if (scales != null && scales.length() > 0)
                            exec.setArgString("scaleList", scales);
                    }
                },
                "TWAIN", link, isModalExec, isThread);
        } else {
            File scaleList = new File(ASystem.mainDirectory(), ".image-scales.xml");
            String scales = AFiles.loadFileAsStringNoExceptions(scaleList, "UTF-8");
            return sysExec.startInput(this, "K7Twain.exe",
                new String[]{
                    "action", "acquire",
                    "scaleList", scales,
                    "dataSource", AFiles.loadFileAsStringNoExceptions(new File(ASystem.mainDirectory(), ".twainDS")),
                    "transferMode", System.getProperty("s7.image.input.twain.transferMode", "file"),
                    "autoCloseWindow", "1",
                    "showUserInterface", "1",
                }, "TWAIN", link, isModalExec, isThread);
        }
    }

    /**
     * Maps an input type string to a non-modal, non-threaded capture. "AImage.file" uses the Swing
     * chooser, "AImage.fileAWT" uses the AWT dialog, and any unknown type returns false.
     */
    public boolean input(Link link, String inputType) {
        if ("AImage.file".equals(inputType))
            return inputImageFromFile(link, false, false, true);
        if ("AImage.fileAWT".equals(inputType))
            return inputImageFromFile(link, false, false, false);
        if ("AImage.video".equals(inputType))
            return inputImageFromVideo(link, false, false);
        if ("AImage.twain".equals(inputType))
            return inputImageFromTwain(link, false, false);
        return false;
    }

    public boolean output(Link link, String outputType) {
        if ("AImage.file".equals(outputType))
            return outputImageToFile(link, false, false);
        return false;
    }

     Link lastSelectionLink;

    /**
     * Nothing happens until a folder is loaded. onChangeCell fires only when the selected link
     * differs from lastSelectionLink, so repeated selection events on the same cell do not reload
     * it.
     */
    void sTable1_selection_valueChanged(ListSelectionEvent e) {
        if (localFolder == null)
            return;
        if (isSelectOldValueMode) {
            return;
        }
        Link link = getLink();
        if (lastSelectionLink == null || !lastSelectionLink.equals(link)) {
            lastSelectionLink = link;
            onChangeCell(lastSelectionLink);
        }
    }

    /**
     * Pending function edits are applied before the run starts. Apply and Cancel are then disabled
     * because nothing is left to apply or discard.
     */
    void onBeforeExec() {
        sModel1.enabled = true;
        ATools.setStatus(localFolder, "");
        ATools.setSystemStatus(localFolder, "Starting...");
        applyFunction();
        jButtonApply.setEnabled(false);
        jButtonCancel.setEnabled(false);
    }

    JButton jButtonCancel = new JButton();
    JButton jButtonApply = new JButton();

    void jButtonRun_actionPerformed(ActionEvent e) {
        onBeforeExec();
        sysExec.startExec(getLink());
    }

    /**
     * Discards argument edits by calling onChangeCell without applyFunction.
     */
    void jButtonCancel_actionPerformed(ActionEvent e) {
        onChangeCell();
    }

    void jButtonApply_actionPerformed(ActionEvent e) {
        // Apply works only while the button is enabled, which is between onChangeProcArgValue and
        // the next onBeforeExec.
        if (!jButtonApply.isEnabled())
            return;
        applyFunction();
        onChangeCell();
    }

    void jButtonOpenTable_actionPerformed(ActionEvent e) {
        jMenuItemOpenTable_actionPerformed(e);
    }

    void jButtonSaveTable_actionPerformed(ActionEvent e) {
        jMenuItemSaveTable_actionPerformed(e);
    }

    void jButtonImageLoadFromFile_actionPerformed(ActionEvent e) {
        // Holding Shift switches to the AWT file dialog; otherwise the Swing chooser is used. The
        // load runs modal and threaded.
        inputImageFromFile(getLink(), true, true, (e.getModifiers() & ActionEvent.SHIFT_MASK) == 0);
    }

    JMenu jMenuLibrary = new JMenu();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowTitle = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowObjectInfo = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowLinkedCells = new JCheckBoxMenuItem();
    JMenu jMenuTableToolTips = new JMenu();
    JCheckBoxMenuItem jCheckBoxMenuItemTableExecutable = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowDebugInfo = new JCheckBoxMenuItem();
    JMenuItem jMenuItemSetAsDefaultCellSize = new JMenuItem();
    JMenu jMenuCellSize = new JMenu();

    /**
     * Each time the menu opens, the tooltip check boxes are resynced from the static CellRenderer
     * flags. When titles are off, the sub-options are disabled and unchecked. The captured link
     * fills the size item's text with {0} the link, {1} the column's preferred width and {2} the
     * row height. For a link that is not 2D, the cell-size menu's visibility is left unchanged.
     */
    void jMenuTable_menuSelected(MenuEvent e) {
        jMenuTableToolTips.setVisible(true);
        jCheckBoxMenuItemTableExecutable.setVisible(true);
        jCheckBoxMenuItemTableToolTipsShowTitle.setSelected(CellRenderer.showTollTipsTitle);
        jCheckBoxMenuItemTableToolTipsShowObjectInfo.setEnabled(CellRenderer.showTollTipsTitle);
        jCheckBoxMenuItemTableToolTipsShowLinkedCells.setEnabled(CellRenderer.showTollTipsTitle);
        jCheckBoxMenuItemTableToolTipsShowDebugInfo.setEnabled(CellRenderer.showTollTipsTitle);
        if (CellRenderer.showTollTipsTitle) {
            jCheckBoxMenuItemTableToolTipsShowObjectInfo.setSelected(CellRenderer.showTollTipsObjectInfo);
            jCheckBoxMenuItemTableToolTipsShowLinkedCells.setSelected(CellRenderer.showTollTipsLinkedCells);
            jCheckBoxMenuItemTableToolTipsShowDebugInfo.setSelected(CellRenderer.showTollTipsDebugInfo);
        } else {
            jCheckBoxMenuItemTableToolTipsShowObjectInfo.setSelected(false);
            jCheckBoxMenuItemTableToolTipsShowLinkedCells.setSelected(false);
            jCheckBoxMenuItemTableToolTipsShowDebugInfo.setSelected(false);
        }
        popupLink = getLink();
        Link.Link2D link2D = popupLink.get2D();
        if (link2D != null) {
            jMenuCellSize.setVisible(true);
            jMenuItemSetAsDefaultCellSize.setText(MessageFormat.format(
                res.getString("jMenuItemSetAsDefaultCellSize_text"),
                popupLink.toString(),
                Integer.valueOf(sTable1.getColumnModel().getColumn(link2D.col).getPreferredWidth()),
                Integer.valueOf(sTable1.getRowHeight(link2D.row))));
        }
    }

    void sTable1_mouseReleased(MouseEvent e) {
        // The popup is handled on release, and a normal double-click opens the cell instead.
        if (e.isPopupTrigger()) {
            // ensure that the popup trigger actually selects the cell over which you click
            int row = sTable1.rowAtPoint(e.getPoint());
            int col = sTable1.columnAtPoint(e.getPoint());
            if (!sTable1.isCellSelected(row, col) ) {
                sTable1.getSelectionModel().setSelectionInterval(row, row);
                sTable1.getColumnModel().getSelectionModel().setSelectionInterval(col, col);
            }
            jPopupMenuTable.show(sTable1, e.getX(), e.getY());
            return;
        }

        if (e.getClickCount() > 1) {
            showCell(getLink());
        }
    }

    /**
     * Enter first clears the event's key char and code, so later processing of this event no
     * longer sees Enter. In link-chooser mode, Enter and Escape leave the mode; otherwise Enter
     * opens the cell.
     */
    void sTable1_keyPressed(KeyEvent e) {
        switch(e.getKeyCode()) {
            case KeyEvent.VK_ENTER:
                e.setKeyChar(KeyEvent.CHAR_UNDEFINED);
                e.setKeyCode(0);
                if (sTable1.isLinkChooserMode()) {
                    linkChooserModeLastArgLink.doClick();
                    linkChooserModeLastFocused.requestFocus();
                } else {
                    showCell(getLink());
                }
                break;
            case KeyEvent.VK_ESCAPE:
                if (sTable1.isLinkChooserMode()) {
                    linkChooserModeLastArgLink.doClick();
                    linkChooserModeLastFocused.requestFocus();
                }
                break;
            // Shift+Delete does nothing. Plain Delete removes objects, Alt+Delete removes
            // functions, and Ctrl+Delete removes both, with or without Alt.
            case KeyEvent.VK_DELETE: {
                if (e.isShiftDown())
                    break;
                boolean isFuncDelete = false;
                boolean isObjDelete = true;
                if (e.isAltDown()) {
                    isFuncDelete = true;
                    isObjDelete = false;
                }
                if (e.isControlDown()) {
                    isFuncDelete = true;
                    isObjDelete = true;
                }
                Link[] links = getLinkArray();
                for (int i = 0; i < links.length; i++) {
                    Link link = links[i];
                    Cell cell = sModel1.getCell(link);
                    if (cell != null) {
                        boolean isObjPotected = sConf.isCellObjectProtected(link.single());
                        boolean isFuncPotected = sConf.isCellFunctionProtected(link.single());
                        // The whole cell is dropped only when both kinds are requested and neither
                        // is protected. For example, Ctrl+Delete on a cell whose object is
                        // protected skips this branch and only clears the function.
                        if (isFuncDelete && isObjDelete && !isObjPotected && !isFuncPotected) {
                            sModel1.putCell(link, null);
                        }   else if (isObjDelete && !isObjPotected || isFuncDelete && !isFuncPotected) {
                            if (isObjDelete && !isObjPotected) {
                                // A cell with no procedure has nothing left once its object is
                                // gone, so it is removed. Otherwise the value is cleared, the
                                // modification counter is bumped and an update is fired.
                                if (cell.proc == null)
                                    sModel1.putCell(link, null);
                                else {
                                    cell.modification = sModel1.getModificationNext();
                                    cell.value = null;
                                    sModel1.fireCellUpdated(link);
                                }
                            }
                            if (isFuncDelete && !isFuncPotected) {
                                // The cell is removed if it also holds no value; otherwise only
                                // its procedure is dropped.
                                if (cell.value == null)
                                    sModel1.putCell(link, null);
                                else {
                                    cell.proc = null;
                                }
                            }
                        }
                    }
                }
                // After the loop, resource info is invalidated only when functions were deleted.
                // The view is then refreshed and a run is started with a null link.
                if (isFuncDelete)
                    sModel1.invalidateResInfo();
                onChangeCell();
                sysExec.startExec((Link)null);
                break;
            }
            default:

        }
    }

    /**
     * Uses the link captured when the menu opened, not the current selection. That column's width
     * becomes the default width, and that row's height is applied to every row through
     * setRowHeight(int).
     */
    void jMenuItemSetAsDefaultCellSize_actionPerformed(ActionEvent e) {
        if (popupLink == null)
            return;
        Link.Link2D link2D = popupLink.get2D();
        if (link2D == null)
            return;
        sTable1.setDefaultCellWidth(sTable1.getColumnModel().getColumn(link2D.col).getPreferredWidth());
        sTable1.setRowHeight(sTable1.getRowHeight(link2D.row));
    }

    void jPopupMenuTable_popupMenuCanceled(PopupMenuEvent e) {

    }

    void jPopupMenuTable_popupMenuWillBecomeInvisible(PopupMenuEvent e) {

    }

    void jPopupMenuTable_popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    void jMenuItemAcquire_actionPerformed(ActionEvent e) {
        inputImageFromTwain(getLink(), true, true);
    }

    /**
     * A non-null data source is stored in .twainDS in the main directory, where the TWAIN input
     * reads it.
     */
    void jMenuItemSelectDS_actionPerformed(ActionEvent e) {
        String dataSource = sysExec.selectDS(this);
        if (dataSource != null)
            AFiles.saveFileFromStringNoExceptions(new File(ASystem.mainDirectory(), ".twainDS"), dataSource);
    }

    void jMenuItemCaptureVideo_actionPerformed(ActionEvent e) {
        inputImageFromVideo(getLink(), true, true);
    }

    /**
     * Reports the elapsed time in seconds to three decimals; for example, 1234 ms is shown as
     * 1.234.
     */
    void jMenuItemRefresh_actionPerformed(ActionEvent e) {
        long t1 = ATools.timems();
        ASystem.invalidateClasses();
        invalidateTreeLibrary();
        long t2 = ATools.timems();
        ATools.setStatus(localFolder, "System has been refreshed (" +
            ATools.toS((double)(t2 - t1) * 0.001, 3) + " seconds)");
    }

    /**
     * The button's action command names the action that sysExec starts.
     */
    void jToolBarToolsButtonsActionPerformed(ActionEvent e) {
        sysExec.startAction(e.getActionCommand(), this, null);
    }

    /**
     * Leaving the table while the argument link button is still selected clicks it, which ends
     * link-chooser mode.
     */
    void sTable1_focusLost(FocusEvent e) {
        if (linkChooserModeLastArgLink != null && linkChooserModeLastArgLink.isSelected()) {
            linkChooserModeLastArgLink.doClick();
        }
    }

    /**
     * The library tree is loaded when its panel first becomes visible, and only then is saving it
     * enabled.
     */
    void jPanelLibrary_componentShown(ComponentEvent e) {
        loadTreeLibrary(false);
        jMenuItemSaveLibraryTree.setEnabled(true);
    }

    void jMenuItemSaveLibraryTree_actionPerformed(ActionEvent e) {
        saveTreeLibrary();
    }

    void jMenuItemPageSetup_actionPerformed(ActionEvent e) {
        PageSetupDialog.showAbove(this);
    }

    void jCheckBoxFunctionEnabled_actionPerformed(ActionEvent e) {
        onChangeProcArgValue();
    }

    void jCheckBoxPreview_actionPerformed(ActionEvent e) {
    }

    /**
     * A column is removed only if the count stays at least one past the highest used column. With
     * the highest used column at 4, 6 columns shrink to 5, but 5 columns are kept.
     */
    void jButtonCornerUR1_actionPerformed(ActionEvent e) {
        int n = sModel1.getColumnCount() - 1;
        if (n < sModel1.getMaxLink2D().col + 1) {
            return;
        }
        sModel1.setColumnCount(n);
    }

    void jButtonCornerUR2_actionPerformed(ActionEvent e) {
        int n = sModel1.getColumnCount() + 1;
        sModel1.setColumnCount(n);
    }

    void jButtonCornerLL1_actionPerformed(ActionEvent e) {
        int n = sModel1.getRowCount() - 1;
        if (n < sModel1.getMaxLink2D().row + 1) {
            return;
        }
        sModel1.setRowCount(n);
    }

    void jButtonCornerLL2_actionPerformed(ActionEvent e) {
        int n = sModel1.getRowCount() + 1;
        sModel1.setRowCount(n);
    }

    void jMenuItemAddRow_actionPerformed(ActionEvent e) {
        int n = sModel1.getRowCount() + 1;
        sModel1.setRowCount(n);
    }

    void jMenuItemAddColumn_actionPerformed(ActionEvent e) {
        int n = sModel1.getColumnCount() + 1;
        sModel1.setColumnCount(n);
    }

    void jMenuItemRemoveRow_actionPerformed(ActionEvent e) {
        int n = sModel1.getRowCount() - 1;
        if (n < sModel1.getMaxLink2D().row + 1) {
            return;
        }
        sModel1.setRowCount(n);
    }

    void jMenuItemRemoveColumn_actionPerformed(ActionEvent e) {
        int n = sModel1.getColumnCount() - 1;
        if (n < sModel1.getMaxLink2D().col + 1) {
            return;
        }
        sModel1.setColumnCount(n);
    }

    /**
     * Builds the menu only once: a menu that already has items is left as it is. The library comes
     * from the configuration's "library" element, or from the library file when that element is
     * missing.
     */
    void jMenuLibrary_menuSelected(MenuEvent e) {
        if (jMenuLibrary.getItemCount() > 0)
            return;
        Element library = sConf.getElementByTagName("library");
        if (library == null) {
            library = SLibraryTools.getLibraryFromFile();
        }
        SLibraryTools.addToMenu(jMenuLibrary, library, getSLibraryToolsListener());

    }

    void jMenuItemOpenTable_actionPerformed(ActionEvent e) {
        SimagisChoiceOp.getInstance().show(
            this,
            SimagisChoiceOp.getInstance().showOpenDialog(this)
        );
    }

    /**
     * A null folder from saveTableAs means the save was cancelled. Otherwise a non-modal
     * placeholder dialog is shown at this window's bounds. The later Runnable disposes this panel,
     * opens the saved folder and then removes the placeholder, all after the current event has
     * finished.
     */
    void jMenuItemSaveTableAs_actionPerformed(ActionEvent e) {
        final File saveAsDir = saveTableAs();
        if (saveAsDir == null)
            return;
        removeOnClosing(true);
        final Dialog dialog = new Dialog(new Frame(), getTitle() + " Saving...", false) {};
        dialog.setBounds(getBounds());
        dialog.setResizable(false);
        dialog.setVisible(true);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                SPanel.this.dispose();
                SimagisChoiceOp.getInstance().show(null, saveAsDir);
                dialog.dispose();
            }
        });
    }

    /**
     * Ignored while no folder is loaded. In template mode the table is routed to Save As instead
     * of being written back to localFolder.
     */
    void jMenuItemSaveTable_actionPerformed(ActionEvent e) {
        if (localFolder == null)
            return;
        if (isTemplateMode) {
            jMenuItemSaveTableAs_actionPerformed(e);
        } else {
            saveTable(new File(localFolder), false);
        }
    }
}
