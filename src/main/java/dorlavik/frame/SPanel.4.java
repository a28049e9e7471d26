/*
 * Builds the main Swing frame around a spreadsheet-like table (sTable1 over sModel1), with a
 * tabbed side area holding function, object and library panels, plus an optional tool panel and an
 * optional plug-in applet, both described by elements of sConf. A subclass is expected to fill
 * sConf, localFolder and isPanel through the protected constructor path and then call jInit, which
 * wires every listener; loadImages sets the button icons separately. In panel mode jInit registers
 * the frame as an exec listener and builds the tool panel before the applet, so the applet tab
 * ends up first. Tool-panel enabling is shared between an action listener and the builder code
 * through one monitor and the inSToolPanelActionListener flag.
 */
package dorlavik.frame;

import algart.ASystem;
import algart.lib.AQuickLoadableImage;
import algart.lib.ATools;
import algart.swing.AJFrame;
import com.simagis.install.ProductWebQuery;
import com.simagis.model.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.ResourceBundle;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.w3c.dom.Element;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.exec.SysExec;
import dorlavik.table.ExecListener;
import dorlavik.table.SModel;
import dorlavik.table.STable;

/**
 * Acts as the exec listener of its own model in panel mode, added to sModel1 in jInit.
 */
public class SPanel extends AJFrame implements StatusListener, ExecListener, ProductWebQuery {

    /**
     * Localized strings; the tab titles "Function", "Object" and "Library" are looked up here, and
     * tabs are later found by those same localized titles.
     */
    static ResourceBundle res;

    /**
     * Selects panel mode: when true, jInit adds the tool panel, the applet and the Edit and Table
     * menus, and hides the preview panel.
     */
    boolean isPanel = true;
    /**
     * Rewritten by the applet's "visibleTabs" property to record whether the Library tab is
     * currently requested.
     */
    boolean isLibraryVisible = true;

    public String localFolder;
    public SConf sConf;
    public boolean stateChanged;
    /**
     * While true, edits to jTextFieldTitle are not copied back to the linked cell.
     */
    boolean inOnChangeCell;
    TableModelListener cellObjectTableModelListener;

    JSplitPane jSplitPane1 = new JSplitPane();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel jPanelFunction = new JPanel();
    JPanel jPanelLibrary = new JPanel();
    STable sTable1 = new STable();
    SModel sModel1 = new SModel();
    JButton jButtonImageLoadFromFile = new JButton();
    JButton jButtonOpenTable = new JButton();
    JButton jButtonSaveTable = new JButton();
    JMenuBar jMenuBar1 = new JMenuBar();
    JPanel jPanelFunctionCenter = new JPanel();
    JButton jButtonAcquire = new JButton();
    JButton jButtonCaptureVideo = new JButton();
    JMenuItem jMenuItemSaveLibraryTree = new JMenuItem();
    JPopupMenu.Separator jMenuItemSaveLibraryTreeSeparator = new JPopupMenu.Separator();
    JLabel jLabelLink = new JLabel();
    JTextField jTextFieldTitle = new JTextField();
    JTextField jTextFieldFunctionName = new JTextField();
    JButton jButtonPrint = new JButton();
    JButton jButtonCancel = new JButton();
    JButton jButtonRun = new JButton();
    JButton jButtonApply = new JButton();
    JPanel jPanelPreview = new JPanel();
    JMenu jMenuTable = new JMenu();
    JMenu jMenuLibrary = new JMenu();
    /**
     * Holds a single placeholder slot until loadImages replaces it with the array built from
     * logo.png; only element 0 is used.
     */
    Icon[] iconAllFunctionsEnabled = new Icon[1];
    JPanel jPanelCellObject = new JPanel();
    JSplitPane jSplitPane2 = new JSplitPane();
    protected SToolPanel sToolPanel;
    /**
     * True between begin and end of a tool-panel action; read and written under the monitor of
     * that action listener so a tool panel built mid-action starts disabled.
     */
    boolean inSToolPanelActionListener;
    JButton jButtonStop = new JButton();
    JButton jButtonRefresh = new JButton();
    JLabel jLabelLogoIcon = new JLabel();
    /**
     * Created only when sConf names an applet class that can be instantiated; otherwise stays
     * null.
     */
    AppletContext context;
    Applet applet;
    protected Component appletAsComponent;
    JButton jButtonCopy = new JButton();
    JButton jButtonPaste = new JButton();
    JMenu jMenuEdit = new JMenu();
    JPopupMenu.Separator jMenuItemRefreshPackSeparator = new JPopupMenu.Separator();
    JMenuItem jMenuItemRefresh = new JMenuItem();
    JMenuItem jMenuItemPack = new JMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemMemory = new JCheckBoxMenuItem();
    JSplitPane jSplitPaneFunctionArgsHelp = new JSplitPane();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowLinkedCells = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowDebugInfo = new JCheckBoxMenuItem();
    JButton jButtonNewTable = new JButton();
    JButton jButtonCellDelete = new JButton();

    /**
     * Loads each icon in turn, calling ASystem.waitIfSuspended before every step so a suspended
     * system pauses between loads instead of finishing the whole batch.
     */
    void loadImages() throws InterruptedException, AQuickLoadableImage.LocalException, IOException {
        ASystem.waitIfSuspended();
        iconAllFunctionsEnabled = new LogoImageIcon(SPanel.class.getResource("logo.png")).toArray();
        ASystem.waitIfSuspended();
        jLabelLogoIcon.setIcon(iconAllFunctionsEnabled[0]);
        ASystem.waitIfSuspended();
        jButtonNewTable.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "new-table.aqli"));
        ASystem.waitIfSuspended();
        jButtonOpenTable.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "open-table.aqli"));
        ASystem.waitIfSuspended();
        jButtonSaveTable.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "save-table.aqli"));
        ASystem.waitIfSuspended();
        jButtonImageLoadFromFile.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "load-image.aqli"));
        ASystem.waitIfSuspended();
        jButtonCaptureVideo.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "camera.aqli"));
        ASystem.waitIfSuspended();
        jButtonAcquire.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "scanner.aqli"));
        ASystem.waitIfSuspended();
        jButtonPrint.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "printer.aqli"));
        ASystem.waitIfSuspended();
        jButtonStop.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "stop.aqli"));
        ASystem.waitIfSuspended();
        jButtonStop.setDisabledIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "stopDisabled.aqli"));
        ASystem.waitIfSuspended();
        jButtonRefresh.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "refresh.aqli"));
        ASystem.waitIfSuspended();
        jButtonRefresh.setDisabledIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "refreshDisabled.aqli"));
        ASystem.waitIfSuspended();
        jButtonRun.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "execute.aqli"));
        ASystem.waitIfSuspended();
        jButtonApply.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "apply.aqli"));
        ASystem.waitIfSuspended();
        jButtonCancel.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "reset.aqli"));
        ASystem.waitIfSuspended();
        jButtonCopy.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "copy.aqli"));
        ASystem.waitIfSuspended();
        jButtonPaste.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "paste.aqli"));
        ASystem.waitIfSuspended();
        jButtonCellDelete.setIcon(AQuickLoadableImage.getImageIconAndPrintException(SPanel.class, "delete.aqli"));
    }

    /**
     * Leaves every field at its initializer; sConf must be assigned before jInit, since
     * jMenuLibraryInit reads it in both modes and the tool-panel and applet setup read it in panel
     * mode.
     */
    protected SPanel() {}

    /**
     * Does nothing when sConf has no tool-panel element; with no "link" attribute the panel is
     * built once from the element itself, otherwise it is rebuilt from the linked cell's value
     * each time a table change covers that cell.
     */
    protected void initToolPanel() {
        Element toolPanel = sConf.getElementByTagName("tool-panel");
        if (toolPanel == null) return;
        final SysExec.ActionListener sToolPanelActionListener =
                new SysExec.ActionListener() {
                    // Disables the tool panel for the duration of an action; synchronized on the
                    // listener so the flag and the builder's check at the creation sites see a
                    // consistent state.
                    public synchronized void begin() {
                        inSToolPanelActionListener = true;
                        if (sToolPanel != null)
                            sToolPanel.disable();
                    }
                    // Both hooks return true, so no action is vetoed before or after it runs.
                    public boolean beforeAction(String action) {
                        return true;
                    }
                    public boolean afterAction(String action) {
                        return true;
                    }
                    // Clears the flag and re-enables the panel whatever isBreaked says.
                    public synchronized void end(boolean isBreaked) {
                        inSToolPanelActionListener = false;
                        if (sToolPanel != null)
                            sToolPanel.enable();
                    }
                };
        if (!toolPanel.hasAttribute("link")) {
            try {
                sToolPanel = SToolPanel.createToolPanel(
                        toolPanel, this,
                        sToolPanelActionListener);
                if (sToolPanel == null) return;
                // A panel created while an action is running, or before localFolder is set, starts
                // disabled; end re-enables it later.
                synchronized(sToolPanelActionListener) {
                    if (inSToolPanelActionListener || localFolder == null)
                        sToolPanel.disable();
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            // Index 0 puts the tool panel first; initSimagisApplet, called after this in jInit,
            // inserts the applet tab at 0 in front of it.
            jTabbedPane1.insertTab(sToolPanel.title, null, sToolPanel.component, sToolPanel.tip, 0);
            jTabbedPane1.setSelectedComponent(sToolPanel.component);
            return;
        }
        // The tool panel is rebuilt from the linked cell whenever that cell changes
        final Link link = new Link(toolPanel.getAttribute("link"));
        // No panel is created here for the linked form; the first one appears only when a table
        // change reaches the linked cell.
        final Link.Link2D link2D = link.get2D();
        // The listener is kept in cellObjectTableModelListener so it can be referenced later.
        sModel1.addTableModelListener(cellObjectTableModelListener = new TableModelListener(){
            public void tableChanged(TableModelEvent e) {
                // The rebuild is deferred to the event dispatch thread, so tab changes happen
                // there even when the model fires from another thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        int col = e.getColumn();
                        // A column of -1 (TableModelEvent.ALL_COLUMNS) matches any cell; otherwise
                        // only the linked column passes. Rows are then checked against the event
                        // range, e.g. first 3, last 7 accepts link row 5 and rejects row 8.
                        if (col != -1 && link2D.col != col) return;
                        if (link2D.row < e.getFirstRow())
                            return;
                        if (link2D.row > e.getLastRow())
                            return;
                        Cell cell = sModel1.getCell(link);
                        Object value;
                        if (cell == null)
                            value = null;
                        else
                            value = cell.value;
                        try {
                            // The previous panel is taken out of the tabs and disposed before its
                            // replacement is created, so only one tool panel tab exists at a time.
                            if (sToolPanel != null) {
                                jTabbedPane1.remove(sToolPanel.component);
                                sToolPanel.dispose();
                            }
                            sToolPanel = SToolPanel.createToolPanel(
                                    value.toString(), SPanel.this,
                                    sToolPanelActionListener);
                            synchronized(sToolPanelActionListener) {
                                if (inSToolPanelActionListener || localFolder == null)
                                    sToolPanel.disable();
                            }
                            jTabbedPane1.insertTab(sToolPanel.title, null, sToolPanel.component,sToolPanel.tip, 0);
                            jTabbedPane1.setSelectedComponent(sToolPanel.component);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    protected void jMenuLibraryInit() {
        // Hides the Library menu when sConf has no library element and no ".library.xml" exists
        // beside the parent of ASystem.getLibraryPath(), or when the library element lists no
        // function elements.
        Element library = sConf.getElementByTagName("library");
        if (library == null) {
            File libraryFile = new File(new File(ASystem.getLibraryPath()).getParentFile(), ".library.xml");
            if (!libraryFile.exists())
                jMenuLibrary.setVisible(false);
        } else if (library.getElementsByTagName("function").getLength() == 0) {
            jMenuLibrary.setVisible(false);
        }
    }

    /**
     * Instantiates the class named by the applet element's "class" attribute, connects it through
     * an AppletContext, and shows it as the first, selected tab; a missing element or empty class
     * name skips everything.
     */
    protected void initSimagisApplet() {
        Element eApplet = sConf.getElementByTagName("applet");
        if (eApplet == null) return;
        String className = eApplet.getAttribute("class");
        if (className.length() == 0) return;
        Class clazz = ATools.forName(className);
        try {
            applet = (Applet)clazz.newInstance();
            appletAsComponent = (Component)applet;
        } catch (Throwable ex) {
            ex.printStackTrace();
            return;
        }
        context = new AppletContext();
        // The context receives the same exec events as this frame.
        sModel1.addExecListener(context);
        // Starts with all three side tabs requested; the applet can change this through the
        // "visibleTabs" property.
        context.setVisibleTabs("function,object,library");
        context.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                String propertyName = evt.getPropertyName();
                if (propertyName.equals("visibleTabs")) {
                    // Splits on a comma or a single whitespace character, so "function, object"
                    // gives "function", "" and "object"; the empty entry matches no tab name.
                    String[] tabs = ((String)evt.getNewValue()).split(",|\\s");
                    HashSet tabSet = new HashSet();
                    for (int i = 0; i < tabs.length; i++)
                        tabSet.add(tabs[i]);
                    int indexOfApplet = jTabbedPane1.indexOfComponent(appletAsComponent);
                    int indexOfFunction = jTabbedPane1.indexOfTab(res.getString("Function"));
                    if (tabSet.contains("function")) {
                        if (indexOfFunction == -1)
                            jTabbedPane1.insertTab(res.getString("Function"), null, jPanelFunction, null, indexOfApplet + 1);
                    } else {
                        if (indexOfFunction != -1)
                            jTabbedPane1.remove(indexOfFunction);
                    }
                    // Recomputed because the insert or remove above may have shifted tab
                    // positions.
                    indexOfFunction = jTabbedPane1.indexOfTab(res.getString("Function"));
                    int indexOfObject = jTabbedPane1.indexOfTab(res.getString("Object"));
                    if (tabSet.contains("object")) {
                        if (indexOfObject == -1)
                            jTabbedPane1.insertTab(res.getString("Object"), null, jPanelCellObject, null, Math.max(indexOfApplet, indexOfFunction) + 1);
                    } else {
                        if (indexOfObject != -1)
                            jTabbedPane1.remove(indexOfObject);
                    }
                    int indexOfLibrary = jTabbedPane1.indexOfTab(res.getString("Library"));
                    // The assignment stores the requested library visibility in isLibraryVisible
                    // as the branch is chosen; Library is appended at the end rather than at a
                    // fixed index.
                    if (isLibraryVisible = tabSet.contains("library")) {
                        if (indexOfLibrary == -1)
                            jTabbedPane1.add(jPanelLibrary, res.getString("Library"));
                    } else {
                        if (indexOfLibrary != -1)
                            jTabbedPane1.remove(indexOfLibrary);
                    }
                    return;
                }
                // Icon, title and tooltip changes are ignored while the applet tab is not in the
                // pane, which includes the whole of applet.init; those values are read from the
                // context when the tab is inserted below.
                int index = jTabbedPane1.indexOfComponent(appletAsComponent);
                if (index == -1)
                    return;
                if (propertyName.equals("icon")) {
                    jTabbedPane1.setIconAt(index, (Icon)evt.getNewValue());
                } else if (propertyName.equals("title")) {
                    jTabbedPane1.setTitleAt(index, (String)evt.getNewValue());
                } else if (propertyName.equals("toolTip")) {
                    jTabbedPane1.setToolTipTextAt(index, (String)evt.getNewValue());
                }
            }
        });
        // initThread names the calling thread only while applet.init runs and is cleared as soon
        // as init returns.
        context.initThread = Thread.currentThread();
        applet.init(context);
        context.initThread = null;
        jTabbedPane1.insertTab(context.getTitle(), context.getIcon(), appletAsComponent, context.getToolTip(), 0);
        jTabbedPane1.setSelectedComponent(appletAsComponent);
    }

    /**
     * Grows the preferred size to at least w by h without shrinking it. For a 250x200 preferred
     * size with w=300, h=192, the height stays 200, the width becomes 300, and setPreferredSize
     * receives 300x200; if neither side is smaller nothing is set.
     */
    protected void expandPreferredSize(JComponent c, int w, int h) {
        Dimension size = c.getPreferredSize();
        boolean resize = false;
        if (resize = size.height < h)
            size.height = h;
        // Evaluates to true when the width is too small or the height was already raised, and
        // Math.max keeps a wider width unchanged in the latter case.
        if (resize = size.width < w || resize)
            size.width = Math.max(size.width, w);
        if (resize)
            c.setPreferredSize(size);
    }

    protected void jInit() {

        if (isPanel) {
            // In dev mode the memory item is switched on and its handler is run directly with a
            // null event.
            if (isDevMode()) {
                jCheckBoxMenuItemMemory.setSelected(true);
                jCheckBoxMenuItemMemory_actionPerformed(null);
            }

            sModel1.addExecListener(this);
            initToolPanel();
            initSimagisApplet();
        }

        // Divider moves are saved to the panel configuration only while isFocusOwner() is true, so
        // moves made at other times are not written.
        PropertyChangeListener onChangeDivaderLocation = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (isFocusOwner())
                    saveConfPanel(getPanelElement());
            }
        };

        jSplitPane1.addPropertyChangeListener("dividerLocation", onChangeDivaderLocation);
        jSplitPaneFunctionArgsHelp.addPropertyChangeListener("dividerLocation", onChangeDivaderLocation);
        // Freezes the currently computed preferred size so later text in the field does not change
        // the layout.
        jTextFieldFunctionName.setPreferredSize(jTextFieldFunctionName.getPreferredSize());
        expandPreferredSize(jPanelFunctionCenter, 300, 192);

        // Keep the maximized bounds inside the screen insets
        addComponentListener(new ComponentAdapter(){
            public void componentMoved(ComponentEvent e) {
                // Only applies when the look and feel draws the frame decorations; the maximized
                // rectangle is the screen bounds minus the insets, e.g. 1920x1080 with a 40-pixel
                // bottom inset gives (0, 0, 1920, 1040).
                if (!JFrame.isDefaultLookAndFeelDecorated()) return;
                Rectangle ss = getGraphicsConfiguration().getBounds();
                Insets si = getToolkit().getScreenInsets(getGraphicsConfiguration());
                setMaximizedBounds(new Rectangle(si.left, si.top, ss.width - si.right - si.left, ss.height - si.bottom - si.top));
            }
            // Showing the frame recomputes the same bounds as a move does.
            public void componentShown(ComponentEvent e) {
                componentMoved(e);
            }
        });

        jTabbedPane1.getModel().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Component c = jTabbedPane1.getSelectedComponent();
                // Switching to the Function or Object tab refreshes the cell display through
                // onChangeCell; other tabs do not.
                if (c == jPanelFunction || c == jPanelCellObject)
                    onChangeCell();
            }
        });
        jMenuLibraryInit();

        jLabelLink.setPreferredSize(jLabelLink.getPreferredSize());

        // A close request from the window system neither hides nor disposes the frame by itself.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        if (!isPanel) {
            jMenuBar1.remove(jMenuEdit);
            jMenuBar1.remove(jMenuTable);
        }
        jPanelPreview.setVisible(!isPanel);
        jLabelLogoIcon.setVisible(isPanel);
        jCheckBoxMenuItemMemory.setVisible(isPanel);
        jMenuItemPack.setVisible(isDevMode());
        jMenuItemRefresh.setVisible(isDevMode());
        jMenuItemRefreshPackSeparator.setVisible(isDevMode());
        jMenuItemSaveLibraryTree.setVisible(isDevMode());
        jMenuItemSaveLibraryTreeSeparator.setVisible(isDevMode());
        jCheckBoxMenuItemTableToolTipsShowLinkedCells.setVisible(isDevMode());
        jCheckBoxMenuItemTableToolTipsShowDebugInfo.setVisible(isDevMode());
        // The listener removes itself on first use, so the configuration load runs only at the
        // first window opening; the jSplitPane2 divider is set after loadConfPanel returns.
        addWindowListener(
        new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                removeWindowListener(this);
                loadConfPanel();
                jSplitPane2.setDividerLocation(16384);
            }
        });

        jTextFieldTitle.getDocument().addDocumentListener(new DocumentListener() {
            // Inserts and removals are routed into changedUpdate so every kind of edit takes the
            // same path.
            public void insertUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                if (inOnChangeCell)
                    return;
                // The title goes to the cell under the current link; a link with no 2D form or
                // with no cell behind it is ignored, and only that cell's rectangle is repainted.
                Link link = getLink();
                Link.Link2D link2D = link.get2D();
                if (link2D == null)
                    return;
                Cell cell = sModel1.getCell(link);
                if (cell == null)
                    return;
                cell.setTitle(jTextFieldTitle.getText());
                Rectangle r = sTable1.getCellRect(link2D.row, link2D.col, true);
                sTable1.repaint(r);
            }
        });

    }
}
