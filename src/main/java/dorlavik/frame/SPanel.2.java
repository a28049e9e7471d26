/*
 * Opens a table stored in a local folder as a Swing frame and manages its loading, saving and
 * closing. The constructor builds the configuration, executor and cell renderer on the calling
 * thread. It then starts a background thread that loads the cells, finishes the window on the
 * event thread, loads images and runs a one-time licence check. Saving writes cell-window
 * visibility, cells, `.tmp` cleanup, panel geometry and configuration, and save-as first copies
 * the folder. Panel bounds and divider positions round-trip through attributes of the "panel"
 * configuration element. `localFolder` stays null until loading completes, and save and close
 * treat null as "not loaded".
 */
package dorlavik.frame;

import algart.ASysEnv;
import algart.ASystem;
import algart.lib.AFiles;
import algart.lib.ATools;
import algart.lib.HtmlPage;
import algart.s7.S7SysEnv;
import algart.swing.AJFrame;
import algart.swing.AJOptionPane;
import com.simagis.SimagisResources;
import com.simagis.install.ProductKeyDialog;
import com.simagis.install.ProductWebQuery;
import com.simagis.model.applet.Applet;
import com.simagis.model.dialogs.SimagisChoiceOp;
import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import dorlavik.Application;
import dorlavik.cell.Link;
import dorlavik.cell.renderer.TableCellRenderer;
import dorlavik.exec.SysExec;
import dorlavik.table.ExecListener;
import dorlavik.table.SModel;
import dorlavik.table.STable;

public class SPanel extends AJFrame implements StatusListener, ExecListener, ProductWebQuery {
    /**
     * Shared by every panel. Its `join` waits until its result is ready, and its fields
     * (`exception`, `isTrial`, `trialDeysLeft`, `isDevMode`) are read only after that join.
     */
    private static LicTest licTest = new LicTest();


    static ResourceBundle res;

    /**
     * Set only on the event thread. The loader checks it once outside and again inside
     * `invokeAndWait`, so only the first panel to finish loading runs the licence dialog and the
     * screen-size warning.
     */
    private static boolean isLicTested = false;

    /**
     * False means this object is an `SPanelCell`, which `defaultSplitPane1Width` relies on when it
     * casts `this`.
     */
    boolean isPanel = true;

    boolean isLibraryVisible = true;

    /**
     * True when the folder name starts with "."; such a table cannot be saved in place and goes
     * through `saveTableAs` when closing.
     */
    boolean isTemplateMode = false;
    /**
     * Set by `loadConfPanel`. Until then `saveConfPanel` does nothing, so bounds changes made
     * during construction do not overwrite stored geometry.
     */
    boolean confLoaded;

    public boolean packFrame;

    /**
     * Assigned on the event thread only after the cells have loaded. While it is null, `saveTable`
     * skips the save and `prepareForClosing` closes without asking.
     */
    public String localFolder;
    /**
     * Set at once, so the panel can still be removed from `Application.panels` when loading never
     * finished.
     */
    public String localFolderForClosing;
    public SConf sConf;
    /**
     * Receives one `icon` attribute per toolbar button, in button order.
     */
    public ArrayList jToolBarToolsIcons = new ArrayList();
    private TableCellRenderer tableCellRenderer;

    public static String lastClosedLocalFolder;

    /**
     * Forces the save prompt in `prepareForClosing` even when the model matches its protected
     * state. `saveTable` clears it only after a save succeeds.
     */
    public boolean stateChanged;
    HashMap cellWindowMap;
    /**
     * Set only at the end of `loadConfCellWindows`. `saveTable` and `removeOnClosing` iterate
     * `cellWindowMap` only when it is true.
     */
    boolean cellWindowMapReady;

    JSplitPane jSplitPane1 = new JSplitPane();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel jPanelLibrary = new JPanel();
    STable sTable1 = new STable();
    SModel sModel1 = new SModel();
    JToolBar jToolBarSystem = new JToolBar();
    JToolBar jToolBarTools = new JToolBar();


    SysExec sysExec;

    JPanel jPanelFunctionCenter = new JPanel();
    JMenu jMenuHelp = new JMenu();

    protected SToolPanel sToolPanel;

    /**
     * When present, it is told when cell loading begins and ends, and before and after every save.
     */
    AppletContext context;
    Applet applet;

    JSplitPane jSplitPaneFunctionArgsHelp = new JSplitPane();


    /**
     * `aLocalFolder` is the table directory. Its name decides template mode, and it is the base
     * for the executor, configuration and toolbar icons. Any exception on this thread still calls
     * `Application.finishInitialization`, so startup is not left waiting.
     */
    public SPanel(String aLocalFolder) {
        try {
            localFolderForClosing = aLocalFolder;
            File localFolderDir = new File(aLocalFolder);
            isTemplateMode = localFolderDir.getName().startsWith(".");
            setIconImage(SimagisResources.getSimagisIconImage());
            // Registers this panel for status events. `removeOnClosing` unregisters it.
            SStatus.getInstance().addStatusListener(this);
            sConf = new SConf(aLocalFolder);

            ATools.println("*** " + ATools.toS((ATools.timems() -
                    ATools.timeStart) * 0.001, 3) + " sec of loading: new SConf(aLocalFolder)");

            sysExec = new SysExec(aLocalFolder, sModel1, sConf);

            // The renderer gets an environment from the executor, so `sysExec` must exist before
            // the table can render.
            tableCellRenderer = new TableCellRenderer(sysExec.createEnv());

            this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);

            jbInit();
            jInit();
            jToolBarSystem.setName(aLocalFolder);
            setTitle(getTableName(localFolderDir) + " - SIMAGIS");
            ATools.println("*** " + ATools.toS((ATools.timems() -
                    ATools.timeStart) * 0.001, 3) + " sec of loading: visual components created");
            sTable1.getTableHeader().setReorderingAllowed(false);
            sTable1.setDefaultRenderer(Object.class, tableCellRenderer);
            sTable1.setSConf(sConf);
            sModel1.setSConf(sConf);
            ATools.println("*** " + ATools.toS((ATools.timems() -
                    ATools.timeStart) * 0.001, 3) + " sec of loading: table initialized");
            sTable1.initDND(sysExec);
            ATools.println("*** " + ATools.toS((ATools.timems() -
                    ATools.timeStart) * 0.001, 3) + " sec of loading: drag-and-drop initialized");
            // `loadConfPanelBounds` returns true only when a stored size was applied. Otherwise
            // `packFrame` tells the caller to pack the frame. The `setBounds` override writes
            // nothing here because `confLoaded` is still false.
            packFrame = !loadConfPanelBounds(null);
            ATools.println("*** " + ATools.toS((ATools.timems() -
                    ATools.timeStart) * 0.001, 3) + " sec of loading: loadConfPanelBounds()");

            // Cell loading runs off the event thread. Every Swing change after it is sent back
            // through `invokeAndWait`.
            new Thread() {
                public void run() {
                    try {
                        ASystem.regiserSuspendable(this);

                        ATools.println("*** " + ATools.toS((ATools.timems() -
                                ATools.timeStart) * 0.001, 3) + " sec of loading: new Thread()");
                        ASystem.waitIfSuspended();

                        ASysEnv env = sysExec.getSysExec();

                        ATools.println("*** " + ATools.toS((ATools.timems() -
                                ATools.timeStart) * 0.001, 3) + " sec of loading: sysExec.getSysExec()");

                        if (context != null)
                            context.execBegin(sModel1);
                        sModel1.loadCells(env, sTable1);
                        // Marks the loaded cells as the saved baseline. `prepareForClosing`
                        // compares against it to decide whether to ask about saving.
                        sModel1.objects.protect();
                        if (context != null)
                            context.execEnd(sModel1);

                        ATools.println("*** " + ATools.toS((ATools.timems() -
                                ATools.timeStart) * 0.001, 3) + " sec of loading: sModel1.loadCells(...)");

                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                // Publishing `localFolder` on the event thread, after the cells
                                // exist, enables save and close handling only for a fully loaded
                                // table.
                                localFolder = aLocalFolder;

                                ATools.println("*** " + ATools.toS((ATools.timems() -
                                        ATools.timeStart) * 0.001, 3) + " sec of loading: SwingUtilities.invokeAndWait(...)");

                                onChangeCell();

                                ATools.println("*** " + ATools.toS((ATools.timems() -
                                        ATools.timeStart) * 0.001, 3) + " sec of loading: onChangeCell()");

                                loadConfPanelToolBar(aLocalFolder);

                                ATools.println("*** " + ATools.toS((ATools.timems() -
                                        ATools.timeStart) * 0.001, 3) + " sec of loading: loadConfPanelToolBar(aLocalFolder)");

                                SMenuTools.addHelpElements(sConf, jMenuHelp);

                                ATools.println("*** " + ATools.toS((ATools.timems() -
                                        ATools.timeStart) * 0.001, 3) + " sec of loading: SMenuTools.addHelpElements(aLocalFolder)");


                                // The Library tab is added only after the cells load, and only
                                // when `isLibraryVisible` is set.
                                if (isLibraryVisible)
                                    jTabbedPane1.add(jPanelLibrary, res.getString("Library"));

                                ATools.println("*** " + ATools.toS((ATools.timems() -
                                        ATools.timeStart) * 0.001, 3) + " sec of loading: jTabbedPane1.add(jPanelLibrary,...)");

                                // Reopens the cell windows stored as visible. It also builds
                                // `cellWindowMap`, which saving and closing need.
                                loadConfCellWindows();

                                ATools.println("*** " + ATools.toS((ATools.timems() -
                                        ATools.timeStart) * 0.001, 3) + " sec of loading: loadConfCellWindows()");


                                // set all menus enabled
                                if (sToolPanel != null)
                                    sToolPanel.enable();
                            }
                        });

                        // Image loading is secondary, so it runs at minimum priority after the
                        // window is usable.
                        setPriority(MIN_PRIORITY);
                        loadImages();
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    } finally {
                        // Runs even if loading threw, so application startup completes and the
                        // thread is unregistered.
                        Application.finishInitialization();
                        ASystem.unregiserSuspendable(this);
                    }
                    ATools.println("*** " + ATools.toS((ATools.timems() -
                            ATools.timeStart) * 0.001, 3) + " sec of loading: loadImages()");

                    if (!isLicTested)
                        try {
                            SwingUtilities.invokeAndWait(new Runnable() {
                                public void run() {
                                    if (isLicTested)
                                        return;
                                    isLicTested = true;
                                    try {
                                        // Blocks the event thread until the licence thread ends.
                                        // Any failure is stored as that thread's exception.
                                        licTest.join();
                                    } catch (Throwable ex) {
                                        licTest.exception = ex;
                                    }
                                    // A failed check counts as a trial with -1 days left, so the
                                    // code below must either get a product key or exit.
                                    if (licTest.exception != null) {
                                        licTest.exception.printStackTrace();
                                        licTest.isTrial = true;
                                        licTest.trialDeysLeft = -1;
                                    }
                                    // Exits only when all three hold: the licence is a trial, the
                                    // key dialog returns false, and fewer than one trial day is
                                    // left. For example, 5 days left with a cancelled dialog keeps
                                    // the program running.
                                    if (licTest.isTrial && !ProductKeyDialog.enterProductKey(
                                        SPanel.this, licTest.trialDeysLeft, SPanel.this) && licTest.trialDeysLeft < 1)
                                        System.exit(0);
                                    Dimension size = getToolkit().getScreenSize();
                                    // Only warns and never blocks. A 1280x720 screen triggers the
                                    // warning because its height is below 768.
                                    if (size.width < 1024 || size.height < 768) {
                                        AJOptionPane.showMessageDialog(SPanel.this,
                                            "Current screen resolution " + size.width + "x" + size.height +
                                            " is too low. 1024x768 resolution is recommended.",
                                            "SIMAGIS warning", JOptionPane.WARNING_MESSAGE);
                                    }
                                }
                            });
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    // Runs after the licence step on every panel, outside the event thread.
                    sModel1.testVersion();
                }
            }.start();
        } catch (Throwable e) {
            Application.finishInitialization();
            e.printStackTrace();
        }
    }

    /**
     * Waits for the licence thread to finish first, so the answer is never read before the check
     * completes.
     */
    boolean isDevMode() {
        try {
            licTest.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return licTest.isDevMode;
    }

    // finds a free "."-prefixed name next to dir
    private static File getNewDotDir(File dir) {
        File parent = dir.getParentFile();
        String name = dir.getName();
        File result = new File(parent, "." + name);
        int i = 1;
        while (result.exists())
            result = new File(parent, "." + name + " " + (i++));
        return result;
    }

    /**
     * Renames first so the original name is free at once, then deletes the renamed copy. A copy
     * that cannot be deleted is deleted at shutdown. Returns true when the directory is missing,
     * and false only when the rename fails.
     */
    private static boolean deleteDir(File dir) {
        if (!dir.exists())
            return true;
        File dotDir = getNewDotDir(dir);
        if (dir.renameTo(dotDir)) {
            if (!AFiles.deleteRecursive(dotDir))
                AFiles.deleteOnShutdown(dotDir);
            return true;
        } else
            return false;
    }

    /**
     * Clears `dst`, then clones `src` through an environment whose local folder is `dst`'s parent,
     * so the clone's directory is created beside `dst`. That directory is then renamed to `dst`.
     * Once the delete step succeeds, the method returns true whatever the final rename returns.
     */
    private static boolean copyDir(File src, File dst) {
        if (!deleteDir(dst))
            return false;
        ASysEnv env = new S7SysEnv(ASystem.getLibraryPath(), new String[] {"/local/lib/folder",
            ASystem.getLibraryPath(), "/local/folder", dst.getParentFile().getAbsolutePath()});
        HtmlPage tmpSrc = (HtmlPage) env.linkObject("HtmlPage", "file:" + src, true);
        tmpSrc.unlinkFromResourceLocator();
        HtmlPage tmpDst = (HtmlPage) env.cloneObject(tmpSrc);
        tmpDst.unlinkFromResourceLocator();
        File tmpDir = tmpDst.getDirectory();
        tmpSrc.dispose();
        tmpDst.dispose();
        env.dispose();
        tmpDir.renameTo(dst);
        return true;
    }

    /**
     * `saveAsMode` true writes into `saveDir` after copying the current folder there. False saves
     * in place. A failed version test aborts before anything is written.
     */
    private void saveTable(File saveDir, boolean saveAsMode) {
        if (!sModel1.testVersion())
            return;
        // Dialog windows are always stored as not visible, so only ordinary visible windows are
        // reopened by `loadConfCellWindows`.
        if (cellWindowMapReady) {
            for (Iterator i = cellWindowMap.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry)i.next();
                SPanelCell sPanelCell = (SPanelCell)e.getValue();
                sPanelCell.domElement.setAttribute("visible",
                    sPanelCell.isVisible() && !sPanelCell.isDialog() ? "true" : "false");
            }
        }

        if (localFolder != null)
            try {
                File tempDir = null;
                // `tempDir` stays null for an in-place save. In save-as mode it holds the source
                // folder and is passed to the context hooks.
                if (saveAsMode)
                    copyDir(tempDir = new File(localFolder), saveDir);
                final HashSet resourceLocatorSet = new HashSet();
                if (context != null)
                    context.beforeSave(saveDir, tempDir, saveAsMode);
                // Fills `resourceLocatorSet` with the names of resources the saved cells refer to.
                // The filter below keeps those names.
                sModel1.saveCells(sysExec.getSysSwing(), sTable1, false, resourceLocatorSet, saveDir);
                if (!saveAsMode) {
                    sModel1.objects.protect();
                    // Only in an in-place save, deletes entries in the table folder ending in
                    // ".tmp" (any case) that no saved cell refers to. Example: "a.TMP" is deleted
                    // unless listed. Names shorter than four characters give a negative offset, so
                    // `regionMatches` returns false for them.
                    final File[] tmpFiles = new File(localFolder).listFiles(new FileFilter() {
                        public boolean accept(File pathname) {
                            String name = pathname.getName();
                            if (resourceLocatorSet.contains(name))
                                return false;
                            return name.regionMatches(true, name.length() - 4, ".tmp", 0, 4);
                        }
                    });
                    for (int i = 0; i < tmpFiles.length; i++) {
                        if (!AFiles.deleteRecursive(tmpFiles[i]))
                            AFiles.deleteOnShutdown(tmpFiles[i]);
                    }
                }
                // Geometry is written into the configuration before the configuration is saved to
                // `saveDir`.
                saveConfPanel(null);
                sConf.save(saveDir);
                // Reached only when every step above succeeded. An exception leaves the table
                // marked as changed.
                stateChanged = false;
                if (context != null)
                    context.afterSave(saveDir, tempDir, saveAsMode);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Returns the chosen directory, or null if the user cancels. The suggested name drops a
     * leading dot, so ".scan" becomes "scan".
     */
    private File saveTableAs() {
        File defDir = new File(localFolder);
        if (defDir.getName().startsWith("."))
            defDir = new File(defDir.getParentFile(), defDir.getName().substring(1));
        File result = defDir;
        while (true) {
            result = SimagisChoiceOp.getInstance().showSaveDialog(this, result);
            if (result == null)
                return null;
            // An existing target is accepted only if it can be renamed to a free dot name and
            // back. Otherwise the user is warned and asked again.
            File testName = getNewDotDir(result);
            if (!result.exists())
                break;
            if (result.renameTo(testName)) {
                // it only check: is directory writable?
                testName.renameTo(result);
                break;
            } else
                AJOptionPane.showMessageDialog(this, "Unable to save as\n" + result, "SIMAGIS", JOptionPane.WARNING_MESSAGE);
        }
        // A normal table is copied to the new place and stays open on its old folder.
        if (!isTemplateMode) {
            saveTable(result, true);
            return result;
        }
        // A template is saved in place, its model is released, and then its folder is moved
        // (renamed, or copied if renaming fails). Leftovers of the template folder are removed
        // afterwards.
        File localFolderDir = new File(localFolder);
        saveTable(localFolderDir, false);
        sModel1.dispose();
        sModel1.objects.unlink();
        sModel1.objects.dispose();
        ATools.gc(true);
        if (!localFolderDir.renameTo(result))
            copyDir(localFolderDir, result);
        deleteTableTemplateDebris(localFolderDir);
        return result;
    }

    /**
     * Returns true when the panel may close and false when the user cancels. An unchanged table is
     * treated as a "No" answer without showing the dialog.
     */
    public boolean prepareForClosing(boolean removeFromList) {
        if (localFolder == null) {
            removeOnClosing(removeFromList);
            sModel1.dispose();
            return true;
        }
        int confirmRes = sModel1.objects.equalsProtectedState() && !stateChanged ? JOptionPane.NO_OPTION :
            AJOptionPane.showConfirmDialog(this,
            MessageFormat.format(res.getString("Confirm_Save_Changes_To"), getTableName()),
            "SIMAGIS", JOptionPane.YES_NO_CANCEL_OPTION);
        switch (confirmRes) {
            case JOptionPane.YES_OPTION:
            case JOptionPane.NO_OPTION:
                File saveAsDir = null;
                if (confirmRes == JOptionPane.YES_OPTION) {
                    // The template path returns right after `saveTableAs`, which itself saves and
                    // disposes the model, and records the new folder in the panel history.
                    // Returning null from it cancels the close.
                    if (isTemplateMode) {
                        File newName = saveTableAs();
                        if (newName != null) {
                            removeOnClosing(removeFromList);
                            Application.panelHist.add(newName);
                            return true;
                        } else
                            return false;
                    } else {
                        removeOnClosing(removeFromList);
                        saveTable(new File(localFolder), false);
                    }
                } else
                    removeOnClosing(removeFromList);
                try {
                    if (applet != null)
                        applet.done(context);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
                // The model is released in this order: the model, then unlink of its objects, then
                // dispose of its objects, followed by a forced collection.
                sModel1.dispose();
                sModel1.objects.unlink();
                sModel1.objects.dispose();
                ATools.gc(true);
                if (!isTemplateMode)
                    return true;
                // Only template tables have their folder leftovers deleted when closing.
                deleteTableTemplateDebris(new File(localFolder));
                return true;
            default:
                return false;
        }
    }

    /**
     * Disposes every cell window once the map is ready. An exception from one window is printed
     * and does not stop the others.
     */
    protected void removeOnClosing(boolean removeFromList) {
        SStatus.getInstance().removeStatusListener(this);
        if (cellWindowMapReady)
            for (Iterator i = cellWindowMap.entrySet().iterator(); i.hasNext();) {
                try {
                    Map.Entry e = (Map.Entry)i.next();
                    SPanelCell sPanelCell = (SPanelCell)e.getValue();
                    sPanelCell.dispose();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        if (removeFromList && localFolderForClosing != null)
            Application.panels.remove(lastClosedLocalFolder = localFolderForClosing);
    }

    /**
     * Reads the bounds from `panel`, or from the configuration's "panel" element when null; the
     * lock covers only that lookup. Returns true when a size was applied. Missing or unparsable
     * values stay at `Integer.MIN_VALUE`. Example: x="10", y="20", width="" moves the frame to
     * (10,20) and returns false, so the caller packs it.
     */
    boolean loadConfPanelBounds(Element panel) {
        synchronized (this) {
            if (panel == null)
                panel = sConf.getElementByTagName("panel");
        }
        if (panel == null) {
            return false;
        }
        try {
            String x = panel.getAttribute("x");
            String y = panel.getAttribute("y");
            String w = panel.getAttribute("width");
            String h = panel.getAttribute("height");
            int ix = Integer.MIN_VALUE, iy = Integer.MIN_VALUE, iw = Integer.MIN_VALUE, ih = Integer.MIN_VALUE;
            try {
                ix = Integer.parseInt(x);
            } catch (Throwable t) {
            }
            try {
                iy = Integer.parseInt(y);
            } catch (Throwable t) {
            }
            try {
                iw = Integer.parseInt(w);
            } catch (Throwable t) {
            }
            try {
                ih = Integer.parseInt(h);
            } catch (Throwable t) {
            }
            if (ix != Integer.MIN_VALUE && iy != Integer.MIN_VALUE && iw > 0 && ih > 0) {
                setBounds(ix, iy, iw, ih);
                return true;
            } else if (ix != Integer.MIN_VALUE && iy != Integer.MIN_VALUE) {
                setLocation(ix, iy);
                return false;
            } else if (iw > 0 && ih > 0) {
                setSize(iw, ih);
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Zero for a cell window without a function. Otherwise the left component's preferred width
     * plus one pixel.
     */
    int defaultSplitPane1Width() {
        return !isPanel && !((SPanelCell) this).hasFunction() ? 0 : jSplitPane1.getLeftComponent().getPreferredSize().width + 1;
    }

    /**
     * Uses the screen height as the default value.
     */
    int defaultSplitPane2Width() {
        return getToolkit().getScreenSize().height;
    }

    /**
     * The center panel's current height minus 64 pixels. Before layout, that height can be zero,
     * which gives a negative result.
     */
    int defaultSplitPaneArgsHelpWidth() {
        return jPanelFunctionCenter.getSize().height - 64;
    }

    Element getPanelElement() {
        if (sConf == null)
            return null;
        return sConf.getElementByTagName("panel", true);
    }

    /**
     * An empty attribute falls back to the default divider position. A parse error is printed, and
     * `confLoaded` is still set.
     */
    void loadConfPanel() {
        Element panel = getPanelElement();
        if (panel == null)
            return;
        try {
            String value = panel.getAttribute("divider-location");
            jSplitPane1.setDividerLocation(value.length() > 0 ? Integer.parseInt(value) : defaultSplitPane1Width());
            value = panel.getAttribute("args-help-divider-location");
            jSplitPaneFunctionArgsHelp.setDividerLocation(value.length() > 0 ? Integer.parseInt(value) :
                defaultSplitPaneArgsHelpWidth());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        confLoaded = true;
    }

    /**
     * Builds a button for each "button" child and a separator for each "separator" child, in
     * document order. The toolbar is hidden when there is no "tool-bar" element.
     */
    void loadConfPanelToolBar(String aLocalFolder) {
        if (aLocalFolder == null)
            return;
        Element panel = sConf.getElementByTagName("panel");
        if (panel == null)
            return;
        Element toolBar = SConf.getElementByTagName(panel, "tool-bar");
        jToolBarTools.setVisible(toolBar != null);
        if (toolBar == null)
            return;
        for (Node i = toolBar.getFirstChild(); i != null; i = i.getNextSibling()) {
            if (i.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)i;
                if ("button".equals(element.getNodeName())) {
                    JButton jButton = new JButton();
                    jButton.setText(element.getAttribute("text"));
                    jButton.setActionCommand(element.getAttribute("action"));
                    // Every button sends its action command, taken from the "action" attribute, to
                    // `jToolBarToolsButtonsActionPerformed`.
                    jButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            jToolBarToolsButtonsActionPerformed(e);
                        }
                    });
                    String icon = element.getAttribute("icon");
                    jToolBarToolsIcons.add(icon);
                    if (icon != null) {
                        // The icon path is resolved against the table folder, and the icon is set
                        // only when that file exists.
                        File iconFile = new File(new File(aLocalFolder), icon);
                        if (iconFile.exists())
                            jButton.setIcon(new ImageIcon(iconFile.getAbsolutePath()));
                    }
                    jToolBarTools.add(jButton);
                } else if ("separator".equals(element.getNodeName())) {
                    jToolBarTools.addSeparator();
                }
            }
        }
    }

    /**
     * Every bounds change, including ones made by Swing, is copied into the configuration. This
     * does nothing until `confLoaded` is set.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        saveConfPanel(getPanelElement());
    }

    /**
     * Writes the frame bounds and both divider positions as string attributes, which
     * `loadConfPanelBounds` and `loadConfPanel` read back.
     */
    void saveConfPanel(Element panel) {
        if (!confLoaded)
            return;
        if (panel == null)
            panel = sConf.getElementByTagName("panel", true);
        Rectangle bounds = getBounds();
        panel.setAttribute("x", "" + bounds.x);
        panel.setAttribute("y", "" + bounds.y);
        panel.setAttribute("width", "" + bounds.width);
        panel.setAttribute("height", "" + bounds.height);
        panel.setAttribute("divider-location", "" + jSplitPane1.getDividerLocation());
        panel.setAttribute("args-help-divider-location", "" + jSplitPaneFunctionArgsHelp.getDividerLocation());
    }

    /**
     * Creates an empty map each time, then reopens each "cell-window" child whose "visible"
     * attribute is exactly "true". The ready flag is set only after all of them are processed.
     */
    void loadConfCellWindows() {
        cellWindowMap = new HashMap();
        Element panel = sConf.getElementByTagName("panel", true);
        if (panel == null)
            return;
        for (Node i = panel.getFirstChild(); i != null; i = i.getNextSibling()) {
            if (i.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element)i;
                if ("cell-window".equals(element.getNodeName())) {
                    Link link = new Link(element.getAttribute("name"));
                    if (element.getAttribute("visible").equals("true"))
                        showCell(link, false, element);
                }
            }
        }
        cellWindowMapReady = true;
    }

}
