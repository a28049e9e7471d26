/*
 * Declares a Swing main frame that holds a large set of menu, toolbar, table, split-pane and panel
 * fields, together with static helpers that delete files and folders later when they cannot be
 * removed right away. A path that resists deletion is retried when the JVM shuts down and is also
 * appended to a list file in the application's main directory. On a later run, commenceSlaughter
 * reads that list, removes every listed path that still exists and then deletes the list. The
 * class-wide lock on the two synchronized methods keeps appending and processing from overlapping
 * inside one JVM.
 */
package dorlavik.frame;
import algart.ASysEnv;
import algart.ASysException;
import algart.ASysObj;
import algart.ASysProc;
import algart.ASysProcInfo;
import algart.ASysType;
import algart.ASystem;
import algart.lib.AFiles;
import algart.lib.AImage;
import algart.lib.AQuickLoadableImage;
import algart.lib.ATools;
import algart.lib.HtmlPage;
import algart.s7.S7SysEnv;
import algart.s7.S7SysProcInfo;
import algart.swing.AJFrame;
import algart.swing.AJOptionPane;
import com.dorlavik.image.Tools;
import com.simagis.SimagisResources;
import com.simagis.install.ProductKeyDialog;
import com.simagis.install.ProductWebQuery;
import com.simagis.model.applet.Applet;
import com.simagis.model.applet.CellFocusEvent;
import com.simagis.model.applet.ProcessEvent;
import com.simagis.model.applet.SaveEvent;
import com.simagis.model.dialogs.ImagesChoiceOp;
import com.simagis.model.dialogs.ImagesChooser;
import com.simagis.model.dialogs.NewSimagisDialog;
import com.simagis.model.dialogs.SimagisChoiceOp;
import com.simagis.model.dialogs.SimagisHelp;
import com.simagis.util.SimagisUtilities;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import dorlavik.Application;
import dorlavik.arg.ArgComponent;
import dorlavik.arg.ArgEvent;
import dorlavik.arg.ArgLinkComponent;
import dorlavik.arg.ArgListenerHelper;
import dorlavik.arg.ArgOwner;
import dorlavik.arg.ArgTools;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.cell.TypeCast;
import dorlavik.cell.renderer.BackgroundPainter;
import dorlavik.cell.renderer.CellComponent;
import dorlavik.cell.renderer.CellRenderer;
import dorlavik.cell.renderer.TableCellRenderer;
import dorlavik.celleditor.SCellEditorOwnerAbstractr;
import dorlavik.cellobject.CellObject;
import dorlavik.cellobject.CellObjectEvent;
import dorlavik.cellobject.CellObjectListener;
import dorlavik.cellobject.CellObjectOwner;
import dorlavik.cellobject.CellObjectOwnerAbstractr;
import dorlavik.cellobject.CellObjectTools;
import dorlavik.exec.SysExec;
import dorlavik.frame.print.BatchPrintDialog;
import dorlavik.frame.print.PageSetupDialog;
import dorlavik.table.ExecListener;
import dorlavik.table.SModel;
import dorlavik.table.STable;
import dorlavik.table.TableSize;
import tools.Shell;

/**
 * Most fields below are Swing components created when the instance is built; the static members
 * work without any instance.
 */
public class SPanel extends AJFrame implements StatusListener, ExecListener, ProductWebQuery
{
    /**
     * File name, relative to ASystem.mainDirectory(), of the plain-text list that holds one
     * canonical path per line for deletion on the next startup.
     */
    private static final String SLAUGHTER_FILE_NAME = ".delete-on-startup";
    /**
     * Shared by every panel. Its `join` waits until its result is ready, and its fields
     * (`exception`, `isTrial`, `trialDeysLeft`, `isDevMode`) are read only after that join.
     */
    private static LicTest licTest = new LicTest();
/**
 * Shared by every instance and read by jbInit for labels, tooltips, menu texts and tab titles. If
 * it is unassigned when jbInit runs, the first getString call throws NullPointerException. A key
 * missing from the bundle throws MissingResourceException and stops the build partway.
 */
    static ResourceBundle res;

    /**
     * Checked in the WINDOW_CLOSING branch after this panel's closing logic. When it is true and
     * Application.panels is empty, the whole application exits.
     */
    public boolean exitOnCloseLast = true;

    /**
     * Set only on the event thread. The loader checks it once outside and again inside
     * `invokeAndWait`, so only the first panel to finish loading runs the licence dialog and the
     * screen-size warning.
     */
    private static boolean isLicTested = false;

    /**
     * When true, cell windows need a localFolder, link chooser mode is honoured and the title
     * field is editable; when false the title field is hidden.
     */
    boolean isPanel = true;
    /**
     * Rewritten by the applet's "visibleTabs" property to record whether the Library tab is
     * currently requested.
     */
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


    // properties
    public boolean packFrame;

    /**
     * Assigned on the event thread only after the cells have loaded. While it is null, `saveTable`
     * skips the save and `prepareForClosing` closes without asking.
     */
    public String localFolder = null;
    /**
     * Set at once, so the panel can still be removed from `Application.panels` when loading never
     * finished.
     */
    public String localFolderForClosing;
    /**
     * Configuration document: AppletContext reads and removes elements under its "applet" element,
     * and the argument builder reads library function elements from it for captions, descriptions
     * and enum texts.
     */
    public SConf sConf = null;

    /**
     * Raw ArrayList, so its elements are untyped and callers must cast what they read back.
     */
    public ArrayList jToolBarToolsIcons = new ArrayList();

    private TableCellRenderer tableCellRenderer;

    // Window services
    public static String lastClosedLocalFolder = null;

    /**
     * Forces the save prompt in `prepareForClosing` even when the model matches its protected
     * state. `saveTable` clears it only after a save succeeds.
     */
    public boolean stateChanged;
    /**
     * Keyed by cell.single(), so each cell gets at most one SPanelCell window, and later showCell
     * calls reuse it.
     */
    HashMap cellWindowMap;
    /**
     * Set only at the end of `loadConfCellWindows`. `saveTable` and `removeOnClosing` iterate
     * `cellWindowMap` only when it is true.
     */
    boolean cellWindowMapReady;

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
    ListSelectionModel linkChooserModeLastSelectionRow;
    ListSelectionModel linkChooserModeLastSelectionCol;
    Component linkChooserModeLastFocused;
    /**
     * While true, table selection changes are ignored and onChangeCell is not called.
     */
    boolean isSelectOldValueMode;

    /**
     * Re-entrancy guard: onChangeCell returns at once while it is already running, so UI updates
     * that trigger it again do nothing.
     */
    boolean inOnChangeCell;
    SMemory sMemory;

    /**
     * Instance-level constant, not static, so each frame carries its own copy of the same string.
     */
    final String RESULTS_TAB = "Results";
    /**
     * The editor component currently inside jPanelCellObject; it must implement CellObject,
     * because the listeners cast it.
     */
    Component lastCellObject;
    Link lastCellObjectLink;
    /**
     * Row and column of lastCellObjectLink, kept so the table listener can filter events without
     * recomputing them.
     */
    Link.Link2D lastCellObjectLink2D;
    TableModelListener cellObjectTableModelListener;
    ActionListener actionCellObjectApplyAndCancel;

    /**
     * A builder compares its own link with this field on the Swing thread before showing its
     * result; on a mismatch the result is thrown away.
     */
    Link lastSwingLink;
    /**
     * R is the thread that is building the argument container; W holds the newest request waiting
     * behind it. Both are read and written only under the SPanel monitor in onChangeCell.
     */
    CreateFunctionArgContainerThread createFunctionArgContainerThreadR;
    CreateFunctionArgContainerThread createFunctionArgContainerThreadW;
    /**
     * Called with a null event on the Swing thread, right after a newly built argument box is put
     * into the scroll pane.
     */
    ActionListener onFunctionArgsReady;


    // FunctionTree
    JTree jTreeLibrary;
    SPanelExportAsFunction sPanelExportAsFunction;

    private Timer statusTimer;
    private String userStatusText;
    private String systemStatusText;

    private Timer execLogoIconsTimer;
    private int execLogoIconsIndex;
    /**
     * Set whenever the table menu opens, and read later by
     * jMenuItemSetAsDefaultCellSize_actionPerformed, so that item acts on the cell that was
     * selected when the menu opened.
     */
    Link popupLink;

    JPanel contentPane;
    BorderLayout borderLayout1 = new BorderLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel jPanelFunction = new JPanel();
    JPanel jPanelLibrary = new JPanel();
    /**
     * Cell grid on the right side; jbInit installs sModel1 as its model, so the table displays
     * whatever that model holds.
     */
    STable sTable1 = new STable();
    SModel sModel1 = new SModel();
    JPanel jPanelNorth = new JPanel();
    /**
     * Main toolbar, first in boxNorth; jbInit fills it with separated groups: table buttons, image
     * buttons, clipboard, delete, then stop and refresh.
     */
    JToolBar jToolBarSystem = new JToolBar();
    JButton jButtonImageLoadFromFile = new JButton();
    JButton jButtonOpenTable = new JButton();
    JButton jButtonSaveTable = new JButton();
    /**
     * Second toolbar, placed after jToolBarSystem in boxNorth; jbInit only sets its name and adds
     * no buttons to it.
     */
    JToolBar jToolBarTools = new JToolBar();
    JPanel jPanelSouth = new JPanel();
    JLabel jLabelStatus = new JLabel();
    JLabel jLabelSystemStatus = new JLabel();
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuItemExit = new JMenuItem();
    JMenuItem jMenuItemLoadImage = new JMenuItem();
    SysExec sysExec;
    BorderLayout borderLayout4 = new BorderLayout();
    JPanel jPanelFunctionName = new JPanel();
    JPanel jPanelFunctionCenter = new JPanel();
    JPanel jPanelFunctionSouth = new JPanel();
    JScrollPane jScrollPaneFunctionArgs = new JScrollPane();
    BorderLayout borderLayout6 = new BorderLayout();
    /**
     * Context menu of the table cells; jbInit fills it with open, copy, paste, delete and
     * delete-all and passes its show, hide and cancel events to handlers.
     */
    JPopupMenu jPopupMenuTable = new JPopupMenu();
    JButton jButtonAcquire = new JButton();
    JMenuItem jMenuItemSelectDS = new JMenuItem();
    JMenuItem jMenuItemAcquire = new JMenuItem();
    JMenuItem jMenuItemCaptureVideo = new JMenuItem();
    JButton jButtonCaptureVideo = new JButton();
    /**
     * Stays null until jbInit makes it a vertical Box; it becomes the view of
     * jScrollPaneFunctionArgs, so components added to it stack top to bottom and scroll together.
     */
    Box boxFunctionArgsContainer;
    JMenu jMenuHelp = new JMenu();
    GridLayout gridLayout2 = new GridLayout();
    JScrollPane jScrollPaneLibrary = new JScrollPane();
    JMenuItem jMenuItemSaveLibraryTree = new JMenuItem();
    /**
     * Held as a field, unlike the separators made by addSeparator, so the separator placed just
     * above jMenuItemSaveLibraryTree in the File menu can be referenced directly.
     */
    JPopupMenu.Separator jMenuItemSaveLibraryTreeSeparator = new JPopupMenu.Separator();
    JMenuItem jMenuItemPageSetup = new JMenuItem();
    JCheckBox jCheckBoxFunctionEnabled = new JCheckBox();
    JLabel jLabelLink = new JLabel();
    JTextField jTextFieldTitle = new JTextField();
    JTextField jTextFieldFunctionName = new JTextField();
    JButton jButtonPrint = new JButton();
    GridLayout gridLayout3 = new GridLayout();
    JCheckBox jCheckBoxPreview = new JCheckBox();
    /**
     * Created in jbInit as a vertical Box; it stacks the preview row above the Run, Cancel and
     * Apply row at the bottom of the Function tab.
     */
    Box boxFunctionSouth;
    JButton jButtonCancel = new JButton();
    JButton jButtonRun = new JButton();
    GridLayout gridLayout1 = new GridLayout();
    JButton jButtonApply = new JButton();
    JPanel jPanelFunctionArgsControls = new JPanel();
    JPanel jPanelPreview = new JPanel();
    BorderLayout borderLayout7 = new BorderLayout();
    JProgressBar jProgressBarPreview = new JProgressBar();
    JPanel jPanelPreviewProgressBar = new JPanel();
    FlowLayout flowLayout2 = new FlowLayout();
    JPanel cornerLL = new JPanel();
    JButton jButtonCornerLL1 = new JButton();
    GridLayout gridLayout4 = new GridLayout();
    JButton jButtonCornerLL2 = new JButton();
    JPanel cornerUR = new JPanel();
    GridLayout gridLayout5 = new GridLayout();
    JButton jButtonCornerUR1 = new JButton();
    JButton jButtonCornerUR2 = new JButton();
    JMenu jMenuTable = new JMenu();
    JMenu jMenuLibrary = new JMenu();
    /**
     * Created in jbInit as a horizontal Box that lines up jToolBarSystem and jToolBarTools left to
     * right in the center of jPanelNorth.
     */
    Box boxNorth;
    JMenuItem jMenuItemOpenTable = new JMenuItem();
    JMenuItem jMenuItemNewTable = new JMenuItem();
    BorderLayout borderLayout2 = new BorderLayout();
    /**
     * Assigned in jbInit; used by Run, Apply and the logo label, while icon32x32 goes to the
     * toolbar buttons and Cancel.
     */
    Icon icon16x16, icon32x32;
    /**
     * Holds a single placeholder slot until loadImages replaces it with the array built from
     * logo.png; only element 0 is used.
     */
    Icon[] iconAllFunctionsEnabled = new Icon[1];
    JPanel jPanelCellObject = new JPanel();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout9 = new BorderLayout();
    JButton jButtonCellObjectCancel = new JButton();
    GridLayout gridLayout6 = new GridLayout();
    JButton jButtonCellObjectApply1 = new JButton();
    JPanel jPanelFunctionArgsControls1 = new JPanel();
    BorderLayout borderLayout10 = new BorderLayout();
    JPanel jPanelLeft = new JPanel();
    BorderLayout borderLayout12 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    BorderLayout borderLayout13 = new BorderLayout();
    JSplitPane jSplitPane2 = new JSplitPane();
    JMenuItem jMenuItemSaveImage = new JMenuItem();
    JMenu jMenuHelpSimagisOnline = new JMenu();
    JMenuItem jMenuItemHelpContents = new JMenuItem();
    JMenuItem jMenuItemHelpUpdates = new JMenuItem();
    JMenuItem jMenuItemHelpSupport = new JMenuItem();
    JMenuItem jMenuItemHelpHomePage = new JMenuItem();
    protected SToolPanel sToolPanel;

    BorderLayout borderLayout3 = new BorderLayout();
    JPanel jPanelStatus = new JPanel();
    BorderLayout borderLayout8 = new BorderLayout();
    JPanel jPanelDialogButtons = new JPanel();
    JPanel jPanelDialogButtonsGrid = new JPanel();
    GridLayout gridLayout7 = new GridLayout();
    public JButton jButtonDialogApply = new JButton();
    public JButton jButtonDialogReset = new JButton();
    BorderLayout borderLayout11 = new BorderLayout();
    /**
     * Built in jbInit as a raised bevel with an inner empty margin of 8 pixels on top and 3 on the
     * other sides; jbInit applies it to jPanelDialogButtons.
     */
    Border border1;
    JPanel jPanelRightBottom = new JPanel();
    BorderLayout borderLayout14 = new BorderLayout();
    /**
     * True between begin and end of a tool-panel action; read and written under the monitor of
     * that action listener so a tool panel built mid-action starts disabled.
     */
    boolean inSToolPanelActionListener;
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout15 = new BorderLayout();
    BorderLayout borderLayout5 = new BorderLayout();
    JPopupMenu jPopupMenuFunctionName = new JPopupMenu();
    JMenuItem jMenuItemFunctionResults = new JMenuItem();
    JButton jButtonStop = new JButton();
    JButton jButtonRefresh = new JButton();
    JLabel jLabelLogoIcon = new JLabel();
    /**
     * Optional listener told of every cell change outside link chooser mode; its exceptions are
     * printed and then ignored.
     */
    AppletContext context;
    Applet applet;
    protected Component appletAsComponent;

    Link lastSelectionLink;
    JButton jButtonCopy = new JButton();
    JButton jButtonPaste = new JButton();
    JMenu jMenuEdit = new JMenu();
    JMenuItem jMenuItemEditCopy = new JMenuItem();
    JMenuItem jMenuItemEditPaste = new JMenuItem();
    JMenuItem jMenuItemEditDelete = new JMenuItem();
    JMenuItem jMenuItemEditDeleteAll = new JMenuItem();
    JMenuItem jMenuItemPasteSpecial = new JMenuItem();
    JPopupMenu.Separator jMenuItemRefreshPackSeparator = new JPopupMenu.Separator();
    JMenuItem jMenuItemRefresh = new JMenuItem();
    JMenuItem jMenuItemPack = new JMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemMemory = new JCheckBoxMenuItem();
    JMenuItem jMenuItemAbout = new JMenuItem();
    /**
     * Cache for getHelpIndexHtmlFile; once set, the file lookup is not repeated for the rest of
     * the run.
     */
    static File helpIndexHtmlFile;
    JMenuItem jMenuItemSaveTableAs = new JMenuItem();
    JMenuItem jMenuItemSaveTable = new JMenuItem();
    JSplitPane jSplitPaneFunctionArgsHelp = new JSplitPane();
    JScrollPane jScrollPaneFunctionHelp = new JScrollPane();
    JEditorPane jEditorPaneFunctionHelp = new JEditorPane();
    JMenuItem jMenuItemAddRow = new JMenuItem();
    JMenu jMenuCellCount = new JMenu();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowTitle = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowObjectInfo = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowLinkedCells = new JCheckBoxMenuItem();
    JMenuItem jMenuItemAddColumn = new JMenuItem();
    JMenu jMenuTableToolTips = new JMenu();
    JMenuItem jMenuItemRemoveRow = new JMenuItem();
    JMenuItem jMenuItemRemoveColumn = new JMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableExecutable = new JCheckBoxMenuItem();
    JCheckBoxMenuItem jCheckBoxMenuItemTableToolTipsShowDebugInfo = new JCheckBoxMenuItem();
    JMenuItem jMenuItemSetRowColCount = new JMenuItem();
    JMenuItem jMenuItemCellCopy = new JMenuItem();
    JMenuItem jMenuItemCellPaste = new JMenuItem();
    JMenuItem jMenuItemCellDelete = new JMenuItem();
    JMenuItem jMenuItemSetAsDefaultCellSize = new JMenuItem();
    JMenu jMenuCellSize = new JMenu();
    JMenuItem jMenuItemCellOpen = new JMenuItem();
    JMenuItem jMenuItemCellDeleteAll = new JMenuItem();
    JButton jButtonNewTable = new JButton();

    JButton jButtonCellDelete = new JButton();

    static {
        // Replaces the JVM-wide shared PopupFactory once, when the class is first initialized and
        // before any frame exists, so popups created from then on use SPopupFactory.
        PopupFactory.setSharedInstance(new SPopupFactory());
        // If the bundle cannot be found, getBundle throws MissingResourceException here, and class
        // initialization fails with ExceptionInInitializerError.
        res = ResourceBundle.getBundle("dorlavik.frame.Res");
    }



    /**
     * Resolves the list file in the main directory. A directory already at that name is rejected
     * with IllegalStateException. With mustCreate false, a file that does not exist is returned as
     * is, so callers must check exists() themselves.
     */
    private static File getSlaughterFile(boolean mustCreate)
        throws IOException
    {
        File file = new File(ASystem.mainDirectory(), SLAUGHTER_FILE_NAME);
        if (file.exists()) {
            if (file.isDirectory())
                throw new IllegalStateException("Slaughter file is a directory");
        } else if (mustCreate)
        {
            // The boolean result is not checked; an existing file is kept, so entries written
            // earlier survive.
            file.createNewFile();
        }
        return file;
    }

    /**
     * Synchronized on the class, the same lock commenceSlaughter takes, so an append never runs
     * while the list is being read and deleted in this JVM.
     */
    private static synchronized void registerForSlaughterOnStartup(File f)
        throws IOException
    {
        assert f != null;
        // Append mode (second argument true) adds to the existing entries instead of replacing
        // them.
        Writer writer = new FileWriter(getSlaughterFile(true), true);
        try {
            // The canonical path is stored so the entry still names the same location if a later
            // run has a different working directory. The newline ends the entry because the reader
            // splits on lines.
            writer.write(f.getCanonicalPath());
            writer.write("\n");
        } finally {
            // A close failure is swallowed so that it cannot replace an exception already thrown
            // by the writes above.
            try {
                writer.close();
            } catch (IOException x) {
                // do nothing
            }
        }
    }

    /**
     * Processes the deferred-deletion list, typically at startup. It returns at once when no list
     * exists, because getSlaughterFile(false) does not create one.
     */
    public static synchronized void commenceSlaughter()
        throws IOException
    {
        File file = getSlaughterFile(false);
        if (!file.exists())
            return;
        BufferedReader reader = new BufferedReader(new FileReader(file));
        // Each line is read as one path, in the same format registerForSlaughterOnStartup writes.
        for (String line = reader.readLine(); line != null; line = reader.readLine())
        {
            File toDelete = new File(line);
            // Entries that no longer exist, for example because they were removed since being
            // listed, are skipped.
            if (toDelete.exists()) {
                AFiles.deleteRecursive(toDelete);
            }
        }
        try {
            reader.close();
        } catch(IOException x) {
            // do nothing
        }
        // The list is removed after the pass, so the same entries are not processed again on the
        // next startup.
        file.delete();
    }

    /**
     * Removes a directory in three stages: an immediate recursive delete; if something remains, a
     * retry when the JVM shuts down; and an entry in the startup list for the next run. A
     * directory that does not exist is ignored.
     */
    private static void deleteTableTemplateDebris(File dir) {
        assert dir != null;
        if (dir.exists()) {
            AFiles.deleteRecursive(dir);
            // The directory still exists only if the recursive delete left something behind, so
            // only then are the two later stages set up.
            if (dir.exists()) {
                AFiles.deleteOnShutdown(dir);
                try {
                    registerForSlaughterOnStartup(dir);
                } catch (IOException x) {
                    // A failure to record the path is only printed, so this method throws no
                    // checked exception and callers go on as normal.
                    x.printStackTrace();
                }
            }
        }
    }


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
                        saveTable(new File(localFolder), false);
                        removeOnClosing(removeFromList);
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

    public SPanelCell showCell(Link cell) {
        return showCell(cell, null, false, null);
    }

    public SPanelCell showCell(Link cell, boolean isDialog, String action) {
        return showCell(cell, null, isDialog, action);
    }

    SPanelCell showCell(Link cell, boolean isDialog, Element el) {
        return showCell(cell, el, isDialog, null);
    }

    /**
     * A null result (panel mode without localFolder) gives a beep and is returned to the caller.
     * The action listener removes itself on the first activation, so the system action runs once,
     * later, on the event thread.
     */
    SPanelCell showCell(Link cell, Element el, boolean isDialog, final String action) {
        final SPanelCell result = getCellWindow(cell, el);
        if (result != null) {
            if (action != null) {
                result.addWindowListener(new WindowAdapter() {
                    public void windowActivated(WindowEvent e) {
                        result.removeWindowListener(this);
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                result.cellEditorOwner.fireSystemAction(
                                        action, new ActionEvent(result, 0, action));
                            }
                        });
                    }
                });
            }
            result.show();
            result.setIsDialog(isDialog);
        } else {
            getToolkit().beep();
        }
        return result;
    }

    /**
     * Looks the window up by cell.single() and creates and caches it on the first request; an
     * explicit element wins over the one taken from sConf.
     */
    SPanelCell getCellWindow(Link cell, Element el) {
        if (isPanel && localFolder == null) {
            return null;
        }
        SPanelCell result = (SPanelCell) cellWindowMap.get(cell.single());
        if (result == null) {
            result = new SPanelCell(this, cell, el != null ? el :
                    sConf.getPanelCellWindowElement(cell.single(), true));
            cellWindowMap.put(cell.single(), result);
        }
        return result;
    }

    /**
     * Does not create a window: a cell with no window yet counts as not visible.
     */
    boolean isCellWindowVisible(Link cell) {
        SPanelCell cellWindow = (SPanelCell) cellWindowMap.get(cell.single());
        if (cellWindow == null) {
            return false;
        }
        return cellWindow.isVisible();
    }

    /**
     * Bounds are restored only if both width and height were stored, else false is returned and
     * the frame is unchanged. Example: width 800, height 600 and no x or y gives bounds
     * (0,0,800,600). Only an SPanel frame also gets its stored extended state.
     */
    boolean loadFrameState(Preferences prefs, JFrame frame) {
        int width = prefs.getInt("width", -1);
        int height = prefs.getInt("height", -1);
        if (width >= 0 && height >= 0) {
            frame.setBounds(
                    prefs.getInt("x", 0),
                    prefs.getInt("y", 0),
                    width,
                    height);
            if (frame instanceof SPanel) {
                ((SPanel) frame).windowOpenedState =
                        prefs.getInt("state", Frame.NORMAL);
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the keys that loadFrameState reads back, including the extended state as "state".
     */
    void saveFrameState(Preferences prefs, JFrame frame) {
        Rectangle r = frame.getBounds();
        prefs.putInt("width", r.width);
        prefs.putInt("height", r.height);
        prefs.putInt("x", r.x);
        prefs.putInt("y", r.y);
        prefs.putInt("state", frame.getExtendedState());
    }

    Link getLink() {
        return sModel1.getLink(sTable1);
    }

    Link[] getLinkArray() {
        return sModel1.getLinkArray(sTable1);
    }

    /**
     * Builds "<cell> <title> - <suffix>", falling back to the class name of the value when the
     * cell has no title, and to the bare link when no cell exists.
     */
    String getTitleFromLink(Link cell, Cell c) {
        String SIMAGIS = " - " + res.getString("SIMAGIS");
        if (c == null) {
            c = sModel1.getCell(cell);
        }
        if (c == null) {
            return cell + SIMAGIS;
        } else if (c.getTitle() != null) {
            return cell + " " + c.getTitle() + SIMAGIS;
        } else {
            return cell + " " + ASysType.getClassName(c.value) + SIMAGIS;
        }
    }

    /**
     * Hook with an empty body.
     */
    void onNewArgOwner(ArgOwner argOwner) {
    }

    /**
     * Swaps the value editor for the given link. The table listener and the button listener are
     * created once and reused; they read the last* fields, so they always act on the cell shown
     * most recently.
     */
    synchronized void initCellObjectTab(final Link link) {
        if (lastCellObject != null) {
            jPanelCellObject.remove(lastCellObject);
        }

        lastCellObject = null;

        if (cellObjectTableModelListener == null) {
            sModel1.addTableModelListener(cellObjectTableModelListener = new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    // ALL_COLUMNS means the whole row changed. Example: editor on row 5, column 2;
                    // an event for column 3, or for rows 0 to 4, is ignored, while one for rows 3
                    // to 7 in any column reloads the editor.
                    int col = e.getColumn();
                    if (col != TableModelEvent.ALL_COLUMNS && lastCellObjectLink2D.col != col) {
                        return;
                    }
                    if (lastCellObjectLink2D.row < e.getFirstRow()) {
                        return;
                    }
                    if (lastCellObjectLink2D.row > e.getLastRow()) {
                        return;
                    }
                    Cell c = sModel1.getCell(lastCellObjectLink);
                    Object obj = c == null ? null : c.value;
                    CellObject cellObject = (CellObject) lastCellObject;
                    cellObject.setCellObjectValue(obj);
                    jButtonCellObjectApply1.setEnabled(false);
                    jButtonCellObjectCancel.setEnabled(false);
                }
            });
        }

        if (actionCellObjectApplyAndCancel == null) {
            actionCellObjectApplyAndCancel = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (lastCellObject == null) {
                        return;
                    }
                    CellObject cellObject = (CellObject) lastCellObject;

                    Cell c = sModel1.getCell(lastCellObjectLink);
                    if (c == null) {
                        return;
                    }

                    // Apply writes the edited value, bumps the modification counter, resets the
                    // status and starts execution with no specific link; Cancel only reloads the
                    // stored value into the editor.
                    if (e.getSource() == jButtonCellObjectApply1) {
                        c.value = cellObject.getCellObjectValue();
                        c.modification = sModel1.getModificationNext();

                        ATools.setStatus(getStatusKey(), "");
                        ATools.setSystemStatus(getStatusKey(), "Starting...");
                        sysExec.startExec((Link) null);
                        sModel1.fireCellUpdated(lastCellObjectLink);
                        jButtonCellObjectApply1.setEnabled(false);
                        jButtonCellObjectCancel.setEnabled(false);
                    } else if (e.getSource() == jButtonCellObjectCancel) {
                        cellObject.setCellObjectValue(c.value);
                        jButtonCellObjectApply1.setEnabled(false);
                        jButtonCellObjectCancel.setEnabled(false);
                    }
                }
            };

            jButtonCellObjectApply1.addActionListener(actionCellObjectApplyAndCancel);
            jButtonCellObjectCancel.addActionListener(actionCellObjectApplyAndCancel);
        }

        // Both buttons stay disabled until the editor reports a change through the owner listener
        // below.
        jButtonCellObjectApply1.setEnabled(false);
        jButtonCellObjectCancel.setEnabled(false);

        Cell c = sModel1.getCell(link);
        Object obj = c == null ? null : c.value;
        CellObjectOwner owner;
        // The owner is an empty anonymous subclass; it exists only so the listener can enable
        // Apply and Cancel on valueChanged.
        CellObject cellObject = CellObjectTools.getCellObject(
                obj, owner = new CellObjectOwnerAbstractr() {
        });
        owner.addCellObjectListener(new CellObjectListener() {
            public void valueChanged(CellObjectEvent e) {
                jButtonCellObjectApply1.setEnabled(true);
                jButtonCellObjectCancel.setEnabled(true);
            }

            public void valueApply(CellObjectEvent e) {
            }
        });
        cellObject.setCellObjectValue(obj);

        // Set before the component is added, so table events from this point filter against the
        // new cell.
        lastCellObjectLink = link;
        lastCellObjectLink2D = link.get2D();

        jPanelCellObject.add(lastCellObject = (Component) cellObject, BorderLayout.CENTER);
    }

    /**
     * Arguments are read from the model only when configure is called, not when the info is
     * created, so later argument edits are seen. The environment string gives the proc the node it
     * runs for.
     */
    S7SysProcInfo newS7SysProcInfo(ASysEnv env, String functionName, final Link cell, final Cell c) {
        return new S7SysProcInfo(env, functionName,
                new S7SysProcInfo.ProcArgConfigurable() {
                    public void configure(ASysProc proc) {
                        List args = c.proc.getArgs(sModel1);
                        for (Iterator i = args.iterator(); i.hasNext(); ) {
                            Proc.Arg arg = (Proc.Arg) i.next();
                            proc.setArg(arg.name, arg.value);
                        }
                        proc.setEnvString("/runtime/currentNode", cell.single());
                    }
                });
    }

    /**
     * The "args" child of the owner cell's configuration element.
     */
    Element argOwner_getArgsElement(String owner) {
        return SConf.getElementByTagName(sConf.getCellElement(owner, true), "args", true);
    }

    void onChangeCell() {
        onChangeCell(getLink());
    }

    /**
     * In the link chooser mode of the table, the link is only passed to the argument component
     * waiting for it.
     *
     * @param cell link to the cell
     */
    void onChangeCell(Link cell) {
        // Ignored entirely while a change is being handled; lastSwingLink is not updated in that
        // case.
        if (inOnChangeCell) {
            return;
        }
        lastSwingLink = cell;
        inOnChangeCell = true;
        try {
            if (isPanel && sTable1.isLinkChooserMode()) {
                linkChooserModeLastArgLink.argComponent.setArgComponentValue(
                        linkChooserModeLastArgLink.argName, cell);
            } else {
                if (context != null) {
                    try {
                        context.onChangeCell(cell);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // A "Results" tab is removed on every cell change.
                int resultsIndex = jTabbedPane1.indexOfTab(RESULTS_TAB);
                if (resultsIndex != -1) {
                    jTabbedPane1.remove(resultsIndex);
                }
                jLabelLink.setText(cell.toString());
                Cell c = sModel1.getCell(cell);

                if (isPanel) {
                    jTextFieldTitle.setEnabled(c != null);
                    jTextFieldTitle.setEditable(c != null && !c.isTitleProtected());
                    jTextFieldTitle.setText(c != null ? c.getTitle() : null);
                } else {
                    jTextFieldTitle.setVisible(false);
                }

                jButtonApply.setEnabled(false);
                jButtonCancel.setEnabled(false);

                boolean functionNotNull = c != null && c.proc != null;
                // The value editor is rebuilt only when its tab is the selected one.
                if (jTabbedPane1.getSelectedComponent() == jPanelCellObject) {
                    initCellObjectTab(cell);
                }

                if (functionNotNull) {
                    jCheckBoxFunctionEnabled.setEnabled(true);
                    jCheckBoxFunctionEnabled.setSelected(c.proc.enabled);
                    jTextFieldFunctionName.setText(c.proc.name);

                    // Same monitor as initCellObjectTab. With no running thread, the request
                    // starts at once; otherwise it waits in W and the running thread is flagged.
                    // Example: selecting A, B and C quickly starts A, parks B, and then C replaces
                    // B.
                    synchronized (SPanel.this) {
                        createFunctionArgContainerThreadW = new CreateFunctionArgContainerThread();
                        createFunctionArgContainerThreadW.link = cell;
                        createFunctionArgContainerThreadW.cell = c;
                        if (createFunctionArgContainerThreadR == null) {
                            createFunctionArgContainerThreadR = createFunctionArgContainerThreadW;
                            createFunctionArgContainerThreadW = null;
                            createFunctionArgContainerThreadR.start();
                        } else {
                            createFunctionArgContainerThreadR.interrupted = true;
                        }
                    }

                } else {
                    // A cell without a function clears any argument components left from the
                    // previous cell.
                    if (boxFunctionArgsContainer.getComponentCount() > 0) {
                        jScrollPaneFunctionArgs.getViewport().removeAll();
                        boxFunctionArgsContainer.removeAll();
                        jScrollPaneFunctionArgs.repaint();
                    }
                    jCheckBoxFunctionEnabled.setEnabled(false);
                    jCheckBoxFunctionEnabled.setSelected(false);
                    jTextFieldFunctionName.setText("");
                    jEditorPaneFunctionHelp.setText("");
                }
            }
        } finally {
            inOnChangeCell = false;
        }
    }

    /**
     * Code 8 is a String, which may hold a type cast, and 9 an ASysObj. A string that does not
     * parse as a type cast, and any other code, get the plain type name.
     */
    final String getTypeCastedClassName(Object obj) {
        int type = ASysType.fromObject(obj);
        switch (type) {
            case 8:
                // a string may hold a type cast in XML form
                TypeCast typeCast = TypeCast.createFromXml((String) obj);
                if (typeCast == null) {
                    return ASysType.NAMES[type];
                }
                return typeCast.getClassName();
            case 9:
                return ((ASysObj) obj).getClassName();
            default:
                return ASysType.NAMES[type];
        }
    }

    /**
     * On assignment, switches to the function tab and refuses cells whose function element is
     * marked protected. Otherwise it drops results linked to the cell and installs a new proc
     * titled from the library entry.
     */
    SLibraryTools.Listener getSLibraryToolsListener() {
        return new SLibraryTools.Listener() {
            public void functionAssigned(SLibraryTools.Function f) {
                jTabbedPane1.setSelectedComponent(jPanelFunction);
                Link cell = getLink();
                Element el = sConf.getCellFunctionElement(cell.single());
                if (el != null && el.getAttribute("protected").equals("true")) {
                    getToolkit().beep();
                    System.out.println("Function in cell " + cell + " is portected.");
                    return;
                }
                sModel1.removeResLinkedTo(cell);
                Cell c = sModel1.getCell(cell);
                if (c == null) {
                    c = new Cell();
                }
                c.proc = new Proc(f.function);
                c.setTitle(f.text);
                sModel1.putCell(cell, c);
                S7SysProcInfo procInfo = newS7SysProcInfo(sysExec.getSysSwing(), c.proc.name, cell, c);
                // Results go rightward from the cell itself; an array result takes the current
                // position and moves the cursor to the next row at the original column. Example:
                // cell (2,3) with results scalar, scalar, array, scalar gives (2,3), (2,4), the
                // single form of (2,5) plus ':', and then (3,3).
                Link.Link2D ofs = cell.get2D();
                int ofsRow = ofs.row;
                int ofsCol = ofs.col;
                ASysProcInfo.Res[] resArray = procInfo.getResArray();
                for (int i = 0; i < resArray.length; i++) {
                    // 16 is the array type
                    boolean isArray =
                            ASysType.fromName(resArray[i].className) == 16;
                    Link resCell;
                    if (isArray) {
                        resCell = new Link(new Link(ofsRow++, ofsCol).single() + ':');
                        ofsCol = ofs.col;
                    } else {
                        resCell = new Link(ofsRow, ofsCol++);
                    }
                    if (i > 0) {
                        // the first result is always placed, even if its cell contains proc;
                        // for the following ones, we stop adding results
                        // when a cell with linked proc is found.
                        Cell resC = sModel1.getCell(resCell);
                        if (resC != null && resC.proc != null) {
                            break;
                        }
                    }
                    c.proc.resList.add(new Proc.Res(resArray[i].name, resCell));
                }
                // A function with no declared results still gets one, named "result", placed in
                // its own cell.
                if (resArray.length == 0) {
                    c.proc.resList.add(new Proc.Res("result", cell));
                }
                // Invalidated after resList changed so the model recomputes result data.
                sModel1.invalidateResInfo();

                // A call with a null event also widens the split divider to the tab minimum and
                // applies the arguments. Example: a null call after 1 s applies them, and the
                // timer at 3 s then finds the field null and returns.
                onFunctionArgsReady = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (onFunctionArgsReady == null) {
                            return;
                        }
                        onFunctionArgsReady = null;
                        sTable1.setEnabled(true);
                        if (e != null) {
                            return;
                            // - event actionPerformed() is called externally by the timer
                        }
                        int min = jTabbedPane1.getMinimumSize().width;
                        if (jSplitPane1.getDividerLocation() < min) {
                            jSplitPane1.setDividerLocation(min);
                        }
                        applyFunctionArgs();
                    }
                };

                // The table stays locked while onChangeCell rebuilds the arguments for the new
                // proc; the non-repeating 3 s timer makes sure it is unlocked even if no other
                // call comes.
                sTable1.setEnabled(false);
                onChangeCell();
                Timer timerForEnable = new Timer(3000, onFunctionArgsReady);
                timerForEnable.setRepeats(false);
                timerForEnable.start();
            }
        };
    }

    /**
     * Only direct children that are ArgComponents are applied; other components in the box are
     * skipped.
     */
    void applyFunctionArgs() {
        Component[] comps = boxFunctionArgsContainer.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            if (comp instanceof ArgComponent) {
                ((ArgComponent) comp).apply();
            }
        }
    }

    /**
     * Arguments are applied before the proc is flagged updated, so the flag covers the new values.
     */
    void applyFunction() {
        applyFunctionArgs();
        Cell c = sModel1.getCell(getLink());
        if (c != null && c.proc != null) {
            c.proc.isUpdated = true;
            c.proc.enabled = jCheckBoxFunctionEnabled.isSelected();
        }
    }

    /**
     * If the library tab is visible the tree is rebuilt now; otherwise it is dropped and
     * loadTreeLibrary rebuilds it when next needed.
     */
    void invalidateTreeLibrary() {
        if (jTabbedPane1.getSelectedComponent() == jPanelLibrary) {
            loadTreeLibrary(true);
        } else {
            if (jTreeLibrary != null) {
                jScrollPaneLibrary.getViewport().remove(jTreeLibrary);
            }
            jTreeLibrary = null;
        }
    }

    /**
     * Without reload, an existing tree is kept; a new tree is added to the scroll pane's viewport.
     */
    void loadTreeLibrary(boolean reload) {
        if (reload || jTreeLibrary == null) {
            jTreeLibrary = SLibraryTools.createTree(sysExec.getSysSwing(), getSLibraryToolsListener(),
                    isDevMode());
            jScrollPaneLibrary.getViewport().add(jTreeLibrary, null);
        }
    }

    void saveTreeLibrary() {
        SLibraryTools.storeTree(sysExec.getSysSwing(), jTreeLibrary);
    }

    /**
     * Fires 200 ms after start and stops itself, so a burst of status events updates the labels
     * once, with the latest texts.
     */
    private synchronized void createStatusTimer() {
        if (statusTimer == null) {
            statusTimer = new Timer(200, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    jLabelStatus.setText(userStatusText);
                    jLabelSystemStatus.setText(systemStatusText);
                    statusTimer.stop();
                }
            });
        }
    }

    /**
     * Status calls made through ATools use localFolder as their key.
     */
    public String getStatusKey() {
        return localFolder;
    }

    /**
     * Only "System" and "User" are accepted; any other type throws InternalError before the timer
     * starts.
     */
    public void statusChanged(final StatusEvent e) {
        synchronized (this) {
            if (statusTimer == null) {
                createStatusTimer();
            }
        }
        if (e.statusType.equals("System")) {
            systemStatusText = e.status;
        } else if (e.statusType.equals("User")) {
            userStatusText = e.status;
        } else {
            throw new InternalError("statusType: " + e.statusType);
        }
        statusTimer.start();
    }

    /**
     * The animation timer is created once and keeps the icon array it saw at creation. Frames
     * cycle through indices 1 to length-1: with five icons the shown indices go 2, 3, 4, 1, 2 and
     * so on. Drag and drop and refresh stay off until execEnd.
     */
    public void execBegin(final SModel model) {
        synchronized (this) {
            if (execLogoIconsTimer == null) {
                execLogoIconsTimer = new Timer(50, new ActionListener() {
                    Icon[] icons = iconAllFunctionsEnabled;

                    public void actionPerformed(ActionEvent e) {
                        execLogoIconsIndex++;
                        execLogoIconsIndex = execLogoIconsIndex % (icons.length - 1);
                        jLabelLogoIcon.setIcon(icons[execLogoIconsIndex + 1]);
                    }
                });
            }
        }
        sTable1.isDNDEnabled = false;
        jButtonStop.setEnabled(true);
        jButtonRefresh.setEnabled(false);
        if (!execLogoIconsTimer.isRunning()) {
            execLogoIconsIndex = 0;
            execLogoIconsTimer.start();
        }
    }

    /**
     * Needs execBegin to have run first, since it stops the timer that execBegin creates. It
     * re-enables the model from the menu checkbox, undoing a stop request, and restores the idle
     * logo.
     */
    public void execEnd(final SModel model) {
        sTable1.isDNDEnabled = true;
        jButtonStop.setEnabled(false);
        jButtonRefresh.setEnabled(true);
        sModel1.enabled = jCheckBoxMenuItemTableExecutable.isSelected();
        execLogoIconsTimer.stop();
        jLabelLogoIcon.setIcon(iconAllFunctionsEnabled[0]);
    }

    /**
     * Stops execution by disabling the model; execEnd enables it again if the menu item is
     * checked.
     */
    void jButtonStop_actionPerformed(ActionEvent e) {
        sModel1.enabled = false;
    }

    /**
     * Starts execution with no specific link, as the Apply button does.
     */
    void jButtonRefresh_actionPerformed(ActionEvent e) {
        sysExec.startExec((Link) null);
    }

    /**
     * Keeps the model's enabled flag in step with the menu checkbox.
     */
    void jCheckBoxMenuItemTableExecutable_actionPerformed(ActionEvent e) {
        sModel1.enabled = jCheckBoxMenuItemTableExecutable.isSelected();
    }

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
                // Index 0 puts the tool panel first; initSimagisApplet, called after this in jInit,
                // inserts the applet tab at 0 in front of it.
                jTabbedPane1.insertTab(sToolPanel.title, null, sToolPanel.component, sToolPanel.tip, 0);
                jTabbedPane1.setSelectedComponent(sToolPanel.component);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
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
                        // A column of ALL_COLUMNS matches any cell; otherwise
                        // only the linked column passes. Rows are then checked against the event
                        // range, e.g. first 3, last 7 accepts link row 5 and rejects row 8.
                        if (col != TableModelEvent.ALL_COLUMNS && link2D.col != col) return;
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
                            // replacement is created, so only one tool panel tab exists at a time;
                            // an empty linked cell leaves no tool panel.
                            if (sToolPanel != null) {
                                jTabbedPane1.remove(sToolPanel.component);
                                sToolPanel.dispose();
                                sToolPanel = null;
                            }
                            if (value == null)
                                return;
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
        // beside ASystem.getLibraryPath(), in its parent folder, or when the library element lists
        // no function elements.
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
        PropertyChangeListener onChangeDividerLocation = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (isFocusOwner())
                    saveConfPanel(getPanelElement());
            }
        };

        jSplitPane1.addPropertyChangeListener("dividerLocation", onChangeDividerLocation);
        jSplitPaneFunctionArgsHelp.addPropertyChangeListener("dividerLocation", onChangeDividerLocation);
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

  /**Component initialization*/
  protected void jbInit() throws Exception
  {
    // Icons and boxes come first because later steps pass icon16x16 and icon32x32 to setIcon and
    // add children to the three boxes. Creating the boxes after the assembly steps would make
    // those add calls throw NullPointerException.
    icon16x16 = new SIconNull();
    iconAllFunctionsEnabled[0] = icon16x16;
    icon32x32 = new SIconNull(32, 32);
    boxFunctionArgsContainer = Box.createVerticalBox();
    boxFunctionSouth = Box.createVerticalBox();
    boxNorth = Box.createHorizontalBox();
    // createBevelBorder takes outer and inner highlight colors, then outer and inner shadow
    // colors. Here both highlights are white and the two shadows are grays, so the panel looks
    // raised above its surroundings.
    border1 = BorderFactory.createCompoundBorder(
        BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white,
                                        Color.white, new Color(115, 114, 105),
                                        new Color(165, 163, 151)),
        BorderFactory.createEmptyBorder(8, 3, 3, 3));
    // The bar is installed before its menus are filled; items added at the end still appear,
    // because the bar holds the same JMenu objects.
    setJMenuBar(jMenuBar1);

    setTitle(res.getString("SIMAGIS"));


    // getContentPane returns a Container; this cast throws ClassCastException if the frame's
    // content pane is not a JPanel.
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);

    // One-touch arrows let the user collapse either side of the main left/right split with one
    // click.
    jSplitPane1.setOneTouchExpandable(true);
    // With auto-resize off, columns keep their own widths, and jScrollPane1 shows a horizontal
    // scroll bar when their total exceeds the view instead of squeezing them to fit.
    sTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Enables row and column selection together, so a selection is the intersection of selected
    // rows and columns: a single cell or a rectangular block.
    sTable1.setCellSelectionEnabled(true);
    sTable1.setModel(sModel1);
    // Every row is fixed at 120 pixels, giving each cell room for far more than one line of text;
    // the user-visible row height changes only through this call or later code.
    sTable1.setRowHeight(120);
    // Each listener below only forwards to a named handler method. To change what a key, focus
    // loss, mouse release or selection change does, edit those methods, not these adapters.
    sTable1.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent e)
      {
        sTable1_keyPressed(e);
      }
    });
    sTable1.addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
      {
        sTable1_focusLost(e);
      }
    });
    // Only mouse release is forwarded; presses and clicks on the table reach no handler through
    // this listener.
    sTable1.addMouseListener(new MouseAdapter()
    {
      public void mouseReleased(MouseEvent e)
      {
        sTable1_mouseReleased(e);
      }
    });
    // addSelectionListener is not a JTable method, so it belongs to STable; every selection change
    // goes to sTable1_selection_valueChanged.
    sTable1.addSelectionListener(new ListSelectionListener()
        {
          public void valueChanged(ListSelectionEvent e)
          {
            sTable1_selection_valueChanged(e);
          }
        });

    jPanelNorth.setLayout(borderLayout2);

    // A floated JToolBar uses its name as the title of the window it is dragged into, so the name
    // comes from the bundle.
    jToolBarTools.setName(res.getString("jToolBarTools_name"));

    // Each toolbar button gets a fixed component name and action command that do not depend on the
    // language. Its tooltip reuses the matching menu item's text key, so the button and the menu
    // item read the same. A 2-pixel margin keeps the 32x32 icon button compact.
    jButtonOpenTable.setName("openTable");
    jButtonOpenTable.setActionCommand("open-table");
    jButtonOpenTable.setToolTipText(res.getString("jMenuItemOpenTable_text"));
    jButtonOpenTable.setIcon(icon32x32);
    jButtonOpenTable.setMargin(new Insets(2, 2, 2, 2));
    jButtonOpenTable.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonOpenTable_actionPerformed(e);
      }
    });

    jButtonSaveTable.setName("saveTable");
    jButtonSaveTable.setActionCommand("save-table");
    jButtonSaveTable.setToolTipText(res.getString("jMenuItemSaveTable_text"));
    jButtonSaveTable.setIcon(icon32x32);
    jButtonSaveTable.setMargin(new Insets(2, 2, 2, 2));
    jButtonSaveTable.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonSaveTable_actionPerformed(e);
      }
    });

    // jMenuItemLoadImage is wired to the same handler below, so the toolbar button and the File
    // menu load an image the same way.
    jButtonImageLoadFromFile.setName("loadImageFromFile");
    jButtonImageLoadFromFile.setActionCommand("load-image");
    jButtonImageLoadFromFile.setToolTipText(res.getString(
        "jButtonImageLoadFromFile_toolTipText"));
    jButtonImageLoadFromFile.setIcon(icon32x32);
    jButtonImageLoadFromFile.setMargin(new Insets(2, 2, 2, 2));
    jButtonImageLoadFromFile.addActionListener(new
                                               ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonImageLoadFromFile_actionPerformed(e);
      }
    });

   // jPanelSouth keeps jPanelStatus at its south edge; the status label fills the center and the
   // system status sits at the east end.
   jPanelSouth.setLayout(borderLayout3);
    jLabelStatus.setText(res.getString("jLabelStatus_text"));
    jLabelSystemStatus.setText(res.getString("jLabelSystemStatus_text"));
    jMenuFile.setText(res.getString("jMenuFile_text"));
    // Alt+F opens the File menu; X then picks Exit.
    jMenuFile.setMnemonic(KeyEvent.VK_F);
    jMenuItemExit.setText(res.getString("jMenuItemExit_text"));
    jMenuItemExit.setMnemonic(KeyEvent.VK_X);
    // Ctrl+Q exits from anywhere in the window. The last argument, false, makes the stroke fire on
    // key press rather than release, as for every accelerator set in this method.
    jMenuItemExit.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.
        VK_Q, KeyEvent.CTRL_MASK, false));
    jMenuItemExit.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemExit_actionPerformed(e);
      }
    });
    jMenuItemLoadImage.setText(res.getString("jMenuItemLoadImage_text"));
    // Ctrl+Alt+O, kept apart from Ctrl+O, which opens a table.
    jMenuItemLoadImage.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.
        VK_O, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, false));
    jMenuItemLoadImage.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonImageLoadFromFile_actionPerformed(e);
      }
    });

    jPanelFunction.setLayout(borderLayout4);

    jPanelFunctionCenter.setLayout(borderLayout6);

    jPanelFunctionSouth.setLayout(gridLayout3);

    // All three popup events are forwarded: just before the menu shows, when it hides, and when it
    // is cancelled.
    jPopupMenuTable.addPopupMenuListener(new PopupMenuListener()
    {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {
        jPopupMenuTable_popupMenuWillBecomeVisible(e);
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
        jPopupMenuTable_popupMenuWillBecomeInvisible(e);
      }

      public void popupMenuCanceled(PopupMenuEvent e)
      {
        jPopupMenuTable_popupMenuCanceled(e);
      }
    });

    // The acquire button calls the File menu item's handler, so both acquire the same way. Its
    // name, icon and tooltip are set further down.
    jButtonAcquire.addActionListener(new
                                               ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemAcquire_actionPerformed(e);
      }
    });
    jMenuItemSelectDS.setText(res.getString("jMenuItemSelectDS_text"));
    jMenuItemSelectDS.addActionListener(new
                                               ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemSelectDS_actionPerformed(e);
      }
    });

    // setMnemonic with the character '0' makes the zero key the mnemonic. The accelerator
    // Ctrl+Alt+Q is kept apart from Ctrl+Q, which exits.
    jMenuItemAcquire.setMnemonic('0');
    jMenuItemAcquire.setText(res.getString("jMenuItemAcquire_text"));
    jMenuItemAcquire.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.
        VK_Q, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, false));
    jMenuItemAcquire.addActionListener(new
                                               ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemAcquire_actionPerformed(e);
      }
    });

    jMenuItemCaptureVideo.setText(res.getString("jMenuItemCaptureVideo_text"));
    // Ctrl+Alt+C; plain Ctrl+C belongs to the copy item in the table popup.
    jMenuItemCaptureVideo.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
        KeyEvent.VK_C, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, false));
    jMenuItemCaptureVideo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemCaptureVideo_actionPerformed(e);
      }
    });
    jButtonCaptureVideo.setName("captureImage");
    jButtonCaptureVideo.setActionCommand("capture");
    jButtonCaptureVideo.setToolTipText(res.getString(
        "jButtonCaptureVideo_toolTipText"));
    jButtonCaptureVideo.setIcon(icon32x32);
    jButtonCaptureVideo.setMargin(new Insets(2, 2, 2, 2));
    // Shares jMenuItemCaptureVideo_actionPerformed with the File menu item, just as the acquire
    // and load-image buttons share their items' handlers.
    jButtonCaptureVideo.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemCaptureVideo_actionPerformed(e);
      }
    });


    jButtonAcquire.setName("acquireImage");
    jButtonAcquire.setActionCommand("acquire");
    jButtonAcquire.setToolTipText(res.getString("jButtonAcquire_toolTipText"));
    jButtonAcquire.setIcon(icon32x32);
    jButtonAcquire.setMargin(new Insets(2, 2, 2, 2));

    jMenuHelp.setText(res.getString("jMenuHelp_text"));
    jMenuHelp.setMnemonic(KeyEvent.VK_H);
    jPanelLibrary.setLayout(gridLayout2);
    // componentShown fires when the panel's visibility changes to shown, for example on
    // setVisible(true), not when it is constructed or first laid out.
    jPanelLibrary.addComponentListener(new ComponentAdapter()
    {
      public void componentShown(ComponentEvent e)
      {
        jPanelLibrary_componentShown(e);
      }
    });

    // Starts disabled; it sits in the File menu below its own separator field,
    // jMenuItemSaveLibraryTreeSeparator.
    jMenuItemSaveLibraryTree.setEnabled(false);
    jMenuItemSaveLibraryTree.setText(res.getString(
        "jMenuItemSaveLibraryTree_text"));
    jMenuItemSaveLibraryTree.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemSaveLibraryTree_actionPerformed(e);
      }
    });
    jMenuItemPageSetup.setText(res.getString("jMenuItemPageSetup_text"));
    jMenuItemPageSetup.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemPageSetup_actionPerformed(e);
      }
    });
    jCheckBoxFunctionEnabled.setText(res.getString(
        "jCheckBoxFunctionEnabled_text"));
    jCheckBoxFunctionEnabled.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxFunctionEnabled_actionPerformed(e);
      }
    });
    jLabelLink.setHorizontalAlignment(SwingConstants.CENTER);
    jLabelLink.setText("AA111");
    // A read-only, transparent text field with a 1-pixel empty border looks like a label but still
    // lets the user select and copy the function name.
    jTextFieldFunctionName.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    jTextFieldFunctionName.setEditable(false);
    jTextFieldFunctionName.setOpaque(false);
    jTextFieldFunctionName.setText("function name");
    jTextFieldFunctionName.addMouseListener(new MouseAdapter()
                                               {
      public void mouseClicked(MouseEvent e)
      {
        jTextFieldFunctionName_mouseClicked(e);
      }
    });
    jButtonPrint.setName("print");
    jButtonPrint.setToolTipText(res.getString("jButtonPrint_toolTipText"));
    jButtonPrint.setActionCommand("print");
    jButtonPrint.setIcon(icon32x32);
    jButtonPrint.setMargin(new Insets(2, 2, 2, 2));
    jButtonPrint.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent e)
      {
        jButtonPrint_actionPerformed(e);
      }
    });
    jCheckBoxPreview.setText(res.getString("preview"));
    jCheckBoxPreview.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxPreview_actionPerformed(e);
      }
    });

    // Cancel gets the 32x32 icon, while Run and Apply get 16x16. All three use a horizontal margin
    // of 0 so their text fits in the equal-width cells of gridLayout1.
    jButtonCancel.setIcon(icon32x32);
    jButtonCancel.setMargin(new Insets(2, 0, 2, 0));
    jButtonCancel.setText(res.getString("jButtonCancel_text"));
    jButtonCancel.addActionListener(new
                                               ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonCancel_actionPerformed(e);
      }
    });
    jButtonRun.setIcon(icon16x16);
    jButtonRun.setMargin(new Insets(2, 0, 2, 0));
    jButtonRun.setText(res.getString("jButtonRun_text"));
    jButtonRun.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonRun_actionPerformed(e);
      }
    });
    jButtonApply.setIcon(icon16x16);
    jButtonApply.setMargin(new Insets(2, 0, 2, 0));
    jButtonApply.setText(res.getString("jButtonApply_text"));
    jButtonApply.addActionListener(new
                                               ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonApply_actionPerformed(e);
      }
    });
    // gridLayout1 keeps the GridLayout defaults of one row and any number of columns, so Run,
    // Cancel and Apply sit side by side in the order they are added.
    jPanelFunctionArgsControls.setLayout(gridLayout1);
    jPanelPreview.setLayout(borderLayout7);
    jPanelPreviewProgressBar.setLayout(flowLayout2);
    // Left alignment keeps the progress bar next to the Preview check box instead of centering it
    // in the row.
    flowLayout2.setAlignment(FlowLayout.LEFT);
    cornerLL.setLayout(gridLayout4);

    // Two rows stack the two lower-left corner buttons vertically. gridLayout5 keeps the default
    // single row, so the upper-right pair sits side by side.
    gridLayout4.setRows(2);
    cornerUR.setLayout(gridLayout5);

    // Corner buttons draw no border; each of the four passes clicks to its own handler.
    jButtonCornerUR1.setBorderPainted(false);
    jButtonCornerUR1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonCornerUR1_actionPerformed(e);
      }
    });

    jButtonCornerUR2.setBorderPainted(false);
    jButtonCornerUR2.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonCornerUR2_actionPerformed(e);
      }
    });
    jButtonCornerLL1.setBorderPainted(false);
    jButtonCornerLL1.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonCornerLL1_actionPerformed(e);
      }
    });

    jButtonCornerLL2.setBorderPainted(false);
    jButtonCornerLL2.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonCornerLL2_actionPerformed(e);
      }
    });
    jMenuTable.setText(res.getString("jMenuTable_text"));
    jMenuTable.setMnemonic(KeyEvent.VK_T);
    // menuSelected fires as the Table menu opens, before its items are shown, so the handler runs
    // against the current table state each time. Deselect and cancel are ignored.
    jMenuTable.addMenuListener(new MenuListener()
    {
      public void menuSelected(MenuEvent e)
      {
        jMenuTable_menuSelected(e);
      }

      public void menuDeselected(MenuEvent e)
      {
      }

      public void menuCanceled(MenuEvent e)
      {
      }
    });
    jMenuLibrary.setText(res.getString("Library"));
    jMenuLibrary.setMnemonic(KeyEvent.VK_L);
    // Same pattern as the Table menu: only opening the Library menu reaches a handler.
    jMenuLibrary.addMenuListener(new MenuListener()
    {
      public void menuSelected(MenuEvent e)
      {
        jMenuLibrary_menuSelected(e);
      }

      public void menuDeselected(MenuEvent e)
      {
      }

      public void menuCanceled(MenuEvent e)
      {
      }
    });

    jMenuItemOpenTable.setText(res.getString("jMenuItemOpenTable_text"));
    // Ctrl+O opens a table; the toolbar Open button calls its own handler,
    // jButtonOpenTable_actionPerformed.
    jMenuItemOpenTable.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
        KeyEvent.VK_O, KeyEvent.CTRL_MASK, false));
    jMenuItemOpenTable.addActionListener(new
                                         ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemOpenTable_actionPerformed(e);
      }
    });
    // Save As is Ctrl+Shift+S and Save is Ctrl+S. Both carry fixed English action commands that do
    // not depend on the bundle.
    jMenuItemSaveTableAs.setActionCommand("Save table as...");
    jMenuItemSaveTableAs.setText(res.getString("jMenuItemSaveTableAs_text"));
    jMenuItemSaveTableAs.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
        KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK, false));
    jMenuItemSaveTableAs.addActionListener(new
                                           ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemSaveTableAs_actionPerformed(e);
      }
    });
    jMenuItemSaveTable.setActionCommand("Save table");
    jMenuItemSaveTable.setText(res.getString("jMenuItemSaveTable_text"));
    jMenuItemSaveTable.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
        KeyEvent.VK_S, KeyEvent.CTRL_MASK, false));
    jMenuItemSaveTable.addActionListener(new
                                         ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemSaveTable_actionPerformed(e);
      }
    });
    jMenuItemNewTable.setText(res.getString("jMenuItemNewTable_text"));
    // Ctrl+N; the toolbar New button calls its own jButtonNewTable_actionPerformed rather than
    // this item's handler.
    jMenuItemNewTable.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
        KeyEvent.VK_N, KeyEvent.CTRL_MASK, false));
    jMenuItemNewTable.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemNewTable_actionPerformed(e);
      }
    });

    jPanelCellObject.setLayout(borderLayout9);
    // The Object tab reuses the Cancel and Apply text keys of the Function tab, plus separate
    // tooltip keys.
    jButtonCellObjectCancel.setText(res.getString("jButtonCancel_text"));
    jButtonCellObjectApply1.setText(res.getString("jButtonApply_text"));
    jButtonCellObjectCancel.setToolTipText(res.getString("jButtonCancel_toolTipText"));
    jButtonCellObjectApply1.setToolTipText(res.getString("jButtonApply_toolTipText"));

    // gridLayout6 keeps its single default row: Cancel then Apply. jPanel1 sits at the south of
    // jPanelCellObject and holds them at its east end.
    jPanelFunctionArgsControls1.setLayout(gridLayout6);
    jPanel1.setLayout(borderLayout10);
    jPanelLeft.setLayout(borderLayout12);
    jPanel3.setLayout(borderLayout13);
    // 2-pixel empty margin on top and sides but none at the bottom, around the link label and the
    // title field.
    jPanel3.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));
    // Vertical split with a null bottom component, so its top component, jPanel2 (toolbars plus
    // table), takes the whole space. A bottom component can be set later without rebuilding the
    // tree.
    jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane2.setBorder(null);
    jSplitPane2.setBottomComponent(null);
    jSplitPane2.setOneTouchExpandable(true);
    jScrollPane1.setBorder(null);
    jMenuItemSaveImage.setText(res.getString("jMenuItemSaveImage_text"));
    // Ctrl+Alt+S saves an image, kept apart from Ctrl+S (save table) and Ctrl+Shift+S (save table
    // as).
    jMenuItemSaveImage.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.
        VK_S, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, false));
    jMenuItemSaveImage.addActionListener(new ActionListener()
                                         {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemSaveImage_actionPerformed(e);
      }
    });
    jMenuItemPack.setText(res.getString("jMenuItemPack_text"));
    jMenuItemPack.addActionListener(new
                                    ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemPack_actionPerformed(e);
      }
    });
    jMenuItemHelpContents.setText(res.getString("jMenuItemHelpContents_text"));
    jMenuItemHelpContents.addActionListener(new
                                            ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemHelpContents_actionPerformed(e);
      }
    });
    // The online submenu of Help groups home page, updates and support, each with its own handler.
    jMenuHelpSimagisOnline.setText(res.getString("jMenuHelpSimagisOnline_text"));
    jMenuItemHelpUpdates.setText(res.getString("jMenuItemHelpUpdates_text"));
    jMenuItemHelpUpdates.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemHelpUpdates_actionPerformed(e);
      }
    });
    jMenuItemHelpSupport.setText(res.getString("jMenuItemHelpSupport_text"));
    jMenuItemHelpSupport.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemHelpSupport_actionPerformed(e);
      }
    });
    jMenuItemHelpHomePage.setText(res.getString("jMenuItemHelpHomePage_text"));
    jMenuItemHelpHomePage.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemHelpHomePage_actionPerformed(e);
      }
    });

    // jPanelStatus carries the two status labels; jPanelDialogButtons holds Apply and Reset in
    // jPanelDialogButtonsGrid at its east edge.
    jPanelStatus.setLayout(borderLayout8);
    jPanelDialogButtons.setLayout(borderLayout11);
    jPanelDialogButtonsGrid.setLayout(gridLayout7);
    jButtonDialogApply.setText(res.getString("jButtonDialogApply_text"));
    jButtonDialogApply.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonDialogApply_actionPerformed(e);
      }
    });
    jButtonDialogReset.setText(res.getString("jButtonDialogReset_text"));
    jButtonDialogReset.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonDialogReset_actionPerformed(e);
      }
    });
    // Starts hidden, with border1 around it.
    jPanelDialogButtons.setVisible(false);
    jPanelDialogButtons.setBorder(border1);
    jPanel2.setLayout(borderLayout15);
    jPanelRightBottom.setLayout(borderLayout14);
    // 4-pixel left margin; jPanelPreview gets the same margin below, so the function-name row and
    // the preview row start at the same x.
    jPanelFunctionName.setLayout(borderLayout5);
    jPanelFunctionName.setBorder(BorderFactory.createEmptyBorder(0,4, 0, 0));
    // This item goes into jPopupMenuFunctionName, a popup, not into the menu bar.
    jMenuItemFunctionResults.setText(res.getString("jMenuItemFunctionResults_text"));
    jMenuItemFunctionResults.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemFunctionResults_actionPerformed(e);
      }
    });
    jPanelPreview.setBorder(BorderFactory.createEmptyBorder(0,4, 0,0));
    jButtonStop.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonStop_actionPerformed(e);
      }
    });
    jButtonStop.setName("stop");
    jButtonStop.setIcon(icon32x32);
    jButtonStop.setMargin(new Insets(2, 2, 2, 2));
    jButtonStop.setActionCommand("stop");
    jButtonStop.setToolTipText(res.getString("Stop"));
    // Stop starts disabled; together with Refresh it forms the last group of the system toolbar.
    jButtonStop.setEnabled(false);

    jButtonRefresh.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonRefresh_actionPerformed(e);
      }
    });
    jButtonRefresh.setName("refresh");
    jButtonRefresh.setIcon(icon32x32);
    jButtonRefresh.setMargin(new Insets(2, 2, 2, 2));
    jButtonRefresh.setActionCommand("refresh");
    jButtonRefresh.setToolTipText(res.getString("Refresh"));
    // 4-pixel empty border on every side of the logo label at the east end of jPanelNorth.
    jLabelLogoIcon.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    jLabelLogoIcon.setIcon(icon16x16);
    jButtonCopy.setName("copy");
    // With request-focus disabled, a mouse click does not move focus onto the button. The table
    // keeps focus while copy or paste runs, and the click does not trigger sTable1_focusLost.
    // jButtonPaste gets the same setting.
    jButtonCopy.setRequestFocusEnabled(false);
    jButtonCopy.setToolTipText(res.getString("jButtonCopy_toolTipText"));
    jButtonCopy.setIcon(icon32x32);
    jButtonCopy.setMargin(new Insets(2, 2, 2, 2));
    jButtonCopy.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonCopy_actionPerformed(e);
      }
    });
    jButtonPaste.setName("paste");
    jButtonPaste.setRequestFocusEnabled(false);
    jButtonPaste.setToolTipText(res.getString("jButtonPaste_toolTipText"));
    jButtonPaste.setIcon(icon32x32);
    jButtonPaste.setMargin(new Insets(2, 2, 2, 2));
    jButtonPaste.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonPaste_actionPerformed(e);
      }
    });
    jToolBarSystem.setRequestFocusEnabled(false);
    // Alt+E opens Edit. Its items show shortcut names only as tooltips; accelerators with those
    // keys are set on the cell items of the table popup.
    jMenuEdit.setText(res.getString("jMenuEdit_text"));
    jMenuEdit.setMnemonic(KeyEvent.VK_E);
    jMenuItemEditCopy.setText(res.getString("jMenuItemEditCopy_text"));
    jMenuItemEditCopy.setToolTipText("Ctrl-C");
    jMenuItemEditCopy.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemEditCopy_actionPerformed(e);
      }
    });
    jMenuItemEditPaste.setText(res.getString("jMenuItemEditPaste_text"));
    jMenuItemEditPaste.setToolTipText("Ctrl-V");
    jMenuItemEditPaste.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemEditPaste_actionPerformed(e);
      }
    });
    jMenuItemEditDelete.setText(res.getString("jMenuItemEditDelete_text"));
    jMenuItemEditDelete.setToolTipText("Delete");
    jMenuItemEditDelete.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemEditDelete_actionPerformed(e);
      }
    });
    jMenuItemEditDeleteAll.setText(res.getString("jMenuItemEditDeleteAll_text"));
    jMenuItemEditDeleteAll.setToolTipText("Ctrl-Delete");
    jMenuItemEditDeleteAll.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemEditDeleteAll_actionPerformed(e);
      }
    });
    jMenuItemPasteSpecial.setActionCommand("Paste Special");
    jMenuItemPasteSpecial.setText(res.getString("jMenuItemPasteSpecial_text"));
    jMenuItemPasteSpecial.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemPasteSpecial_actionPerformed(e);
      }
    });
    jMenuItemRefresh.setActionCommand("Refresh");

    jMenuItemRefresh.setText(res.getString("jMenuItemRefresh_text"));
    jMenuItemRefresh.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemRefresh_actionPerformed(e);
      }
    });
    // The memory check box sits in Help between two separators.
    jCheckBoxMenuItemMemory.setText(res.getString("jMenuItemMemory_text"));
    jCheckBoxMenuItemMemory.addActionListener(new ActionListener()
                                              {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxMenuItemMemory_actionPerformed(e);
      }
    });
    jMenuItemAbout.setText(res.getString("jMenuItemAbout_text"));
    jMenuItemAbout.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemAbout_actionPerformed(e);
      }
    });
    jSplitPaneFunctionArgsHelp.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPaneFunctionArgsHelp.setOneTouchExpandable(true);
    jScrollPaneFunctionHelp.setBorder(null);
    // HTML, read-only help. A JEditorPane with HTML content delivers link activations only while
    // not editable, so setEditable(false) is what lets hyperlinkUpdate see link clicks.
    jEditorPaneFunctionHelp.setOpaque(false);
    jEditorPaneFunctionHelp.setEditable(false);
    jEditorPaneFunctionHelp.setContentType("text/html");
    jEditorPaneFunctionHelp.addHyperlinkListener(new HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent e)
      {
        jEditorPaneFunctionHelp_hyperlinkUpdate(e);
      }
    });
    jMenuItemAddRow.setText(res.getString("jMenuItemAddRow_text"));
    // Ctrl+Alt plus an arrow edits the grid size: Down adds a row, Right adds a column, Up removes
    // a row, Left removes a column.
    jMenuItemAddRow.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.
        VK_DOWN, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, false));
    jMenuItemAddRow.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemAddRow_actionPerformed(e);
      }
    });
    jMenuCellCount.setText(res.getString("jMenuCellCount_text"));
    jCheckBoxMenuItemTableToolTipsShowTitle.setText(res.getString(
        "jCheckBoxMenuItemTableToolTipsShowTitle_text"));
    // All four tooltip check boxes forward to
    // jCheckBoxMenuItemTableToolTipsShowXXX_actionPerformed, so one handler serves every toggle.
    jCheckBoxMenuItemTableToolTipsShowTitle.addActionListener(new
        ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxMenuItemTableToolTipsShowXXX_actionPerformed(e);
      }
    });
    jCheckBoxMenuItemTableToolTipsShowObjectInfo.setText(res.getString(
        "jCheckBoxMenuItemTableToolTipsShowObjectInfo_text"));
    jCheckBoxMenuItemTableToolTipsShowObjectInfo.addActionListener(new
        ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxMenuItemTableToolTipsShowXXX_actionPerformed(e);
      }
    });

    jCheckBoxMenuItemTableToolTipsShowLinkedCells.setText(res.getString(
        "jCheckBoxMenuItemTableToolTipsShowLinkedCells_text"));
    jCheckBoxMenuItemTableToolTipsShowLinkedCells.addActionListener(new
        ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxMenuItemTableToolTipsShowXXX_actionPerformed(e);
      }
    });


    jMenuItemAddColumn.setText(res.getString("jMenuItemAddColumn_text"));
    jMenuItemAddColumn.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.
        VK_RIGHT, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, false));
    jMenuItemAddColumn.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemAddColumn_actionPerformed(e);
      }
    });
    // The tooltip submenu, the Executable check box and the cell-size submenu are all added to the
    // Table menu but start hidden; setVisible(true) alone reveals each.
    jMenuTableToolTips.setVisible(false);
    jMenuTableToolTips.setText(res.getString("jMenuTableToolTips_text"));
    jMenuItemRemoveRow.setText(res.getString("jMenuItemRemoveRow_text"));
    jMenuItemRemoveRow.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.
        VK_UP, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, false));
    jMenuItemRemoveRow.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemRemoveRow_actionPerformed(e);
      }
    });
    jMenuItemRemoveColumn.setText(res.getString("jMenuItemRemoveColumn_text"));
    jMenuItemRemoveColumn.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
        KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK, false));
    jMenuItemRemoveColumn.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemRemoveColumn_actionPerformed(e);
      }
    });
    jCheckBoxMenuItemTableExecutable.setVisible(false);
    // Selected while hidden, so isSelected returns true even though the user cannot reach it.
    jCheckBoxMenuItemTableExecutable.setSelected(true);
    jCheckBoxMenuItemTableExecutable.setText(res.getString(
        "jCheckBoxMenuItemTableExecutable_text"));
    jCheckBoxMenuItemTableExecutable.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxMenuItemTableExecutable_actionPerformed(e);
      }
    });
    jCheckBoxMenuItemTableToolTipsShowDebugInfo.setText(res.getString(
        "jCheckBoxMenuItemTableToolTipsShowDebugInfo_text"));
    jCheckBoxMenuItemTableToolTipsShowDebugInfo.addActionListener(new
        ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jCheckBoxMenuItemTableToolTipsShowXXX_actionPerformed(e);
      }
    });

    jMenuItemSetRowColCount.setText(res.getString("jMenuItemSetRowColCount_text"));
    jMenuItemSetRowColCount.addActionListener(new ActionListener()
    {
          public void actionPerformed(ActionEvent e)
          {
            jMenuItemSetRowColCount_actionPerformed(e);
          }
        });
    jMenuItemCellCopy.setText(res.getString("jMenuItemCellCopy_text"));
    // Ctrl+C and Ctrl+V for cell copy and paste; these cell items live only in jPopupMenuTable.
    jMenuItemCellCopy.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
        KeyEvent.VK_C, KeyEvent.CTRL_MASK, false));
    jMenuItemCellCopy.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemCellCopy_actionPerformed(e);
      }
    });
    jMenuItemCellPaste.setText(res.getString("jMenuItemCellPaste_text"));
    jMenuItemCellPaste.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
        KeyEvent.VK_V, KeyEvent.CTRL_MASK, false));
    jMenuItemCellPaste.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemCellPaste_actionPerformed(e);
      }
    });
    jMenuItemCellDelete.setText(res.getString("jMenuItemCellDelete_text"));
    // Modifier value 0 means plain Delete; Ctrl+Delete is set for delete-all below.
    jMenuItemCellDelete.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
        KeyEvent.VK_DELETE, 0, false));
    jMenuItemCellDelete.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemCellDelete_actionPerformed(e);
      }
    });
    jMenuItemSetAsDefaultCellSize.setText(res.getString("jMenuItemSetAsDefaultCellSize_text"));
    jMenuItemSetAsDefaultCellSize.addActionListener(new ActionListener()
    {
          public void actionPerformed(ActionEvent e)
          {
            jMenuItemSetAsDefaultCellSize_actionPerformed(e);
          }
        });
    jMenuCellSize.setText(res.getString("jMenuCellSize_text"));
    jMenuCellSize.setVisible(false);
    jMenuItemCellOpen.setText(res.getString("jMenuItemCellOpen_text"));
    // Plain Enter opens the cell.
    jMenuItemCellOpen.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.
        VK_ENTER, 0, false));
    jMenuItemCellOpen.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemCellOpen_actionPerformed(e);
      }
    });

    jMenuItemCellDeleteAll.setText(res.getString("jMenuItemCellDeleteAll_text"));
    jMenuItemCellDeleteAll.setAccelerator(javax.swing.KeyStroke.getKeyStroke(
        KeyEvent.VK_DELETE, KeyEvent.CTRL_MASK, false));
    jMenuItemCellDeleteAll.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent e)
      {
        jMenuItemCellDeleteAll_actionPerformed(e);
      }
    });
    jButtonNewTable.setName("newTable");
    jButtonNewTable.setMargin(new Insets(2, 2, 2, 2));
    // The table buttons (new, open, save) each have handlers separate from their menu items. The
    // load-image, acquire and capture buttons share their menu items' handlers.
    jButtonNewTable.addActionListener(new ActionListener()
                                               {
      public void actionPerformed(ActionEvent e)
      {
        jButtonNewTable_actionPerformed(e);
      }
    });
    jButtonNewTable.setIcon(icon32x32);
    jButtonNewTable.setToolTipText(res.getString("jMenuItemNewTable_text"));
    jButtonNewTable.setActionCommand("new-table");
    jButtonCellDelete.setName("delete");

    jButtonCellDelete.setToolTipText(res.getString(
        "jButtonCellDelete_tooltiptext"));
    jButtonCellDelete.setActionCommand("delete");
    jButtonCellDelete.setMargin(new Insets(2, 2, 2, 2));
    jButtonCellDelete.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jButtonCellDelete_actionPerformed(e);
      }
    });
    jButtonCellDelete.setIcon(icon32x32);

    // Assembly starts here. Right side: jPanelRightBottom holds jSplitPane2, whose top is jPanel2
    // with the table's scroll pane in the center and the toolbars at the north.
    jPanelRightBottom.add(jSplitPane2, BorderLayout.CENTER);
    // TOP fills the same slot as LEFT.
    jSplitPane2.add(jPanel2, JSplitPane.TOP);
    jPanel2.add(jScrollPane1, BorderLayout.CENTER);
    jPanel2.add(jPanelNorth, BorderLayout.NORTH);
    // Placing the table in the viewport makes it the scroll pane's view; once shown there, JTable
    // installs its header as the scroll pane's column header.
    jScrollPane1.getViewport().add(sTable1, null);
    contentPane.add(jSplitPane1, BorderLayout.CENTER);
    jSplitPane1.add(jPanelRightBottom, JSplitPane.RIGHT);
    // Left side: jPanelLeft has jPanel3 (link label west, title field center) on top and the
    // tabbed pane filling the rest.
    jSplitPane1.add(jPanelLeft, JSplitPane.LEFT);
    jPanelLeft.add(jPanel3, BorderLayout.NORTH);
    jPanel3.add(jLabelLink, BorderLayout.WEST);
    jPanel3.add(jTextFieldTitle, BorderLayout.CENTER);
    jPanelLeft.add(jTabbedPane1, BorderLayout.CENTER);
    jPanelLibrary.add(jScrollPaneLibrary, null);
    // Groups in order: new, open and save table; load image, acquire, capture and print; copy and
    // paste; delete; stop and refresh.
    jToolBarSystem.add(jButtonNewTable, null);
    jToolBarSystem.add(jButtonOpenTable, null);
    jToolBarSystem.add(jButtonSaveTable, null);
    jToolBarSystem.addSeparator();
    jToolBarSystem.add(jButtonImageLoadFromFile, null);
    jToolBarSystem.add(jButtonAcquire, null);
    jToolBarSystem.add(jButtonCaptureVideo, null);
    jToolBarSystem.add(jButtonPrint, null);
    jToolBarSystem.addSeparator();
    jToolBarSystem.add(jButtonCopy, null);
    jToolBarSystem.add(jButtonPaste, null);
    jToolBarSystem.addSeparator();
    jToolBarSystem.add(jButtonCellDelete, null);
    jToolBarSystem.addSeparator();
    jToolBarSystem.add(jButtonStop, null);
    jToolBarSystem.add(jButtonRefresh, null);
    // System toolbar first, tools toolbar after it, both in the horizontal box that fills the
    // center of jPanelNorth.
    boxNorth.add(jToolBarSystem, null);
    boxNorth.add(jToolBarTools, null);
    jPanelNorth.add(jLabelLogoIcon, BorderLayout.EAST);
    jPanelNorth.add(boxNorth, BorderLayout.CENTER);
    contentPane.add(jPanelSouth, BorderLayout.SOUTH);
    jPanelSouth.add(jPanelStatus, BorderLayout.SOUTH);
    jPanelStatus.add(jLabelStatus, BorderLayout.CENTER);
    jPanelStatus.add(jLabelSystemStatus, BorderLayout.EAST);
    jPanelDialogButtons.add(jPanelDialogButtonsGrid, BorderLayout.EAST);
    jPanelDialogButtonsGrid.add(jButtonDialogApply, null);
    jPanelDialogButtonsGrid.add(jButtonDialogReset, null);
    // Menu bar order is File, Edit, Library, Table, Help.
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenuEdit);
    jMenuBar1.add(jMenuLibrary);
    jMenuBar1.add(jMenuTable);
    jMenuBar1.add(jMenuHelp);
    // File menu groups: table new, open, save as and save; image load and save; acquire and source
    // selection; capture; library tree save; page setup; exit.
    jMenuFile.add(jMenuItemNewTable);
    jMenuFile.add(jMenuItemOpenTable);
    jMenuFile.add(jMenuItemSaveTableAs);
    jMenuFile.add(jMenuItemSaveTable);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuItemLoadImage);
    jMenuFile.add(jMenuItemSaveImage);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuItemAcquire);
    jMenuFile.add(jMenuItemSelectDS);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuItemCaptureVideo);
    jMenuFile.add(jMenuItemSaveLibraryTreeSeparator);
    jMenuFile.add(jMenuItemSaveLibraryTree);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuItemPageSetup);
    jMenuFile.addSeparator();
    jMenuFile.add(jMenuItemExit);

    // Function tab: name row at the north, the arguments/help split in the center, and the preview
    // and button rows at the south.
    jPanelFunction.add(jPanelFunctionCenter, BorderLayout.CENTER);
    jPanelFunctionCenter.add(jSplitPaneFunctionArgsHelp, BorderLayout.CENTER);
    // In a vertical split the LEFT component is on top and the RIGHT one below, so the
    // argument list appears above the function help.
    jSplitPaneFunctionArgsHelp.add(jScrollPaneFunctionHelp, JSplitPane.RIGHT);
    jSplitPaneFunctionArgsHelp.add(jScrollPaneFunctionArgs, JSplitPane.LEFT);
    jScrollPaneFunctionHelp.getViewport().add(jEditorPaneFunctionHelp, null);
    jScrollPaneFunctionArgs.getViewport().add(boxFunctionArgsContainer, null);
    jPanelFunction.add(jPanelFunctionSouth, BorderLayout.SOUTH);
    jPanelFunctionSouth.add(boxFunctionSouth, null);
    jPanelFunction.add(jPanelFunctionName, BorderLayout.NORTH);
    jPanelFunctionName.add(jCheckBoxFunctionEnabled,BorderLayout.WEST);
    jPanelFunctionName.add(jTextFieldFunctionName,BorderLayout.CENTER);

    jPanelPreview.add(jCheckBoxPreview,BorderLayout.WEST);
    jPanelPreview.add(jPanelPreviewProgressBar,BorderLayout.CENTER);
    jPanelPreviewProgressBar.add(jProgressBarPreview, null);
    // boxFunctionSouth stacks rows in the order added: the preview row here, then the Run, Cancel
    // and Apply row added after the tabs, which therefore ends up below it.
    boxFunctionSouth.add(jPanelPreview, null);
    jPanelFunctionArgsControls.add(jButtonRun, null);
    jPanelFunctionArgsControls.add(jButtonCancel, null);
    jPanelFunctionArgsControls.add(jButtonApply, null);

    // Tabs are added in order, so Function has index 0 and Object index 1.
    jTabbedPane1.add(jPanelFunction, res.getString("Function"));
    jPanelFunctionArgsControls1.add(jButtonCellObjectCancel, null);
    jPanelFunctionArgsControls1.add(jButtonCellObjectApply1, null);
    jTabbedPane1.add(jPanelCellObject, res.getString("Object"));
    jPanelCellObject.add(jPanel1,   BorderLayout.SOUTH);
    jPanel1.add(jPanelFunctionArgsControls1, BorderLayout.EAST);
    boxFunctionSouth.add(jPanelFunctionArgsControls,null);
    // Help menu: contents, the online submenu (home page, updates, support), the memory check box
    // and About, split by two separators.
    jMenuHelpSimagisOnline.add(jMenuItemHelpHomePage);
    jMenuHelpSimagisOnline.add(jMenuItemHelpUpdates);
    jMenuHelpSimagisOnline.add(jMenuItemHelpSupport);
    jMenuHelp.add(jMenuItemHelpContents);
    jMenuHelp.add(jMenuHelpSimagisOnline);
    jMenuHelp.addSeparator();
    jMenuHelp.add(jCheckBoxMenuItemMemory);
    jMenuHelp.addSeparator();
    jMenuHelp.add(jMenuItemAbout);
    cornerLL.add(jButtonCornerLL1, null);
    cornerLL.add(jButtonCornerLL2, null);
    cornerUR.add(jButtonCornerUR1, null);
    cornerUR.add(jButtonCornerUR2, null);
    // The popup tied to the function name holds only the function-results item.
    jPopupMenuFunctionName.add(jMenuItemFunctionResults);
    jMenuEdit.add(jMenuItemEditCopy);
    jMenuEdit.add(jMenuItemEditPaste);
    jMenuEdit.add(jMenuItemPasteSpecial);
    jMenuEdit.addSeparator();
    jMenuEdit.add(jMenuItemEditDelete);
    jMenuEdit.add(jMenuItemEditDeleteAll);
    // The cell-count submenu: set size, add row and column, then a separator before remove row and
    // column.
    jMenuCellCount.add(jMenuItemSetRowColCount);
    jMenuCellCount.add(jMenuItemAddRow);
    jMenuCellCount.add(jMenuItemAddColumn);
    jMenuCellCount.addSeparator();
    jMenuCellCount.add(jMenuItemRemoveRow);
    jMenuCellCount.add(jMenuItemRemoveColumn);
    jMenuTableToolTips.add(jCheckBoxMenuItemTableToolTipsShowTitle);
    jMenuTableToolTips.add(jCheckBoxMenuItemTableToolTipsShowObjectInfo);
    jMenuTableToolTips.add(jCheckBoxMenuItemTableToolTipsShowLinkedCells);
    jMenuTableToolTips.add(jCheckBoxMenuItemTableToolTipsShowDebugInfo);
    // Table menu order: cell count, tooltips, cell size, separator, refresh, pack, separator,
    // executable check box.
    jMenuTable.add(jMenuCellCount);
    jMenuTable.add(jMenuTableToolTips);
    jMenuTable.add(jMenuCellSize);
    jMenuTable.add(jMenuItemRefreshPackSeparator);
    jMenuTable.add(jMenuItemRefresh);
    jMenuTable.add(jMenuItemPack);
    jMenuTable.addSeparator();
    jMenuTable.add(jCheckBoxMenuItemTableExecutable);
    // Popup order: open; copy and paste; delete and delete-all, with a separator between groups.
    jPopupMenuTable.add(jMenuItemCellOpen);
    jPopupMenuTable.addSeparator();
    jPopupMenuTable.add(jMenuItemCellCopy);
    jPopupMenuTable.add(jMenuItemCellPaste);
    jPopupMenuTable.addSeparator();
    jPopupMenuTable.add(jMenuItemCellDelete);
    jPopupMenuTable.add(jMenuItemCellDeleteAll);
    // The default-cell-size item is the only entry of jMenuCellSize, which starts hidden, so this
    // item is unreachable until that submenu is made visible.
    jMenuCellSize.add(jMenuItemSetAsDefaultCellSize);
  }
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

    /**
     * Each time the menu opens, the tooltip check boxes are resynced from the static CellRenderer
     * flags. When titles are off, the sub-options are disabled and unchecked. The captured link
     * fills the size item's text with {0} the link, {1} the column's preferred width and {2} the
     * row height. For a link that is not 2D, the cell-size menu's visibility is left unchanged.
     */
    void jMenuTable_menuSelected(MenuEvent e) {
        jMenuTableToolTips.setVisible(true);
        jCheckBoxMenuItemTableExecutable.setVisible(true);
        jCheckBoxMenuItemTableToolTipsShowTitle.setSelected(CellRenderer.showToolTipsTitle);
        jCheckBoxMenuItemTableToolTipsShowObjectInfo.setEnabled(CellRenderer.showToolTipsTitle);
        jCheckBoxMenuItemTableToolTipsShowLinkedCells.setEnabled(CellRenderer.showToolTipsTitle);
        jCheckBoxMenuItemTableToolTipsShowDebugInfo.setEnabled(CellRenderer.showToolTipsTitle);
        if (CellRenderer.showToolTipsTitle) {
            jCheckBoxMenuItemTableToolTipsShowObjectInfo.setSelected(CellRenderer.showToolTipsObjectInfo);
            jCheckBoxMenuItemTableToolTipsShowLinkedCells.setSelected(CellRenderer.showToolTipsLinkedCells);
            jCheckBoxMenuItemTableToolTipsShowDebugInfo.setSelected(CellRenderer.showToolTipsDebugInfo);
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
                e.setKeyCode(KeyEvent.VK_UNDEFINED);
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
                        boolean isObjProtected = sConf.isCellObjectProtected(link.single());
                        boolean isFuncProtected = sConf.isCellFunctionProtected(link.single());
                        // The whole cell is dropped only when both kinds are requested and neither
                        // is protected. For example, Ctrl+Delete on a cell whose object is
                        // protected skips this branch and only clears the function.
                        if (isFuncDelete && isObjDelete && !isObjProtected && !isFuncProtected) {
                            sModel1.putCell(link, null);
                        }   else if (isObjDelete && !isObjProtected || isFuncDelete && !isFuncProtected) {
                            if (isObjDelete && !isObjProtected) {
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
                            if (isFuncDelete && !isFuncProtected) {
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
        // The help folder, named "help", is a sibling of the library path, in its parent folder.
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
        int index = jTabbedPane1.indexOfTab(RESULTS_TAB);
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
            jTabbedPane1.insertTab(RESULTS_TAB, null, sResultsTab, null, RESULT_INDEX);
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
        CellRenderer.showToolTipsTitle = jCheckBoxMenuItemTableToolTipsShowTitle.isSelected();
        CellRenderer.showToolTipsObjectInfo = jCheckBoxMenuItemTableToolTipsShowObjectInfo.isSelected();
        CellRenderer.showToolTipsLinkedCells = jCheckBoxMenuItemTableToolTipsShowLinkedCells.isSelected();
        CellRenderer.showToolTipsDebugInfo = jCheckBoxMenuItemTableToolTipsShowDebugInfo.isSelected();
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

    /**
     * Bridges the applet model to this frame. Value, title and function methods read and write
     * cells of sModel1 by Link. Geometry and focus methods act on sTable1. Exec and save callbacks
     * are passed on as the applet's process, save and cell-focus events.
     */
    class AppletContext extends com.simagis.model.applet.AppletContext
        implements ExecListener
    {
        /**
         * The one thread besides the event thread that may touch configuration elements, and the
         * only thread allowed to set colours and background painters, per the assertions below.
         */
        Thread initThread;

        public void execBegin(SModel sModel)
        {
            // The event carries the thread that runs the execution; execEnd does the same for the
            // stop event.
            fireProcessListenerStarted(new ProcessEvent(Thread.currentThread()));
        }

        public void execEnd(SModel sModel)
        {
            fireProcessListenerStoped(new ProcessEvent(Thread.currentThread()));
        }

        public Thread startAction(String actions)
        {
            // This frame is passed for the action's windows and dialogs; each exec in the script
            // runs the model, whose exec listeners include this context.
            return sysExec.startAction(actions, SPanel.this, null);
        }

        public ASysEnv getASysEnv()
        {
            return sysExec.createEnv();
        }

        public boolean isStateChanged()
        {
            assert EventQueue.isDispatchThread();
            // Reports a change when the model differs from its protected state or the
            // stateChanged flag has been set.
            return !sModel1.objects.equalsProtectedState() || stateChanged;
        }

        public void setStateChanged()
        {
            stateChanged = true;
        }

        public Element getConfElement(String name, boolean createIfNotExists)
        {
            if (name == null)
                throw new NullPointerException();
            assert EventQueue.isDispatchThread() || Thread.currentThread().equals(initThread);
            // Names are resolved only among the children of the "applet" element, and
            // createIfNotExists is passed straight through.
            Element elApplet = sConf.getElementByTagName("applet");
            return SConf.getElementByTagName(elApplet, name, createIfNotExists);
        }

        public Element removeConfElement(Element element)
        {
            assert EventQueue.isDispatchThread() || Thread.currentThread().equals(initThread);
            Element elApplet = sConf.getElementByTagName("applet");
            // Under the DOM rules, removeChild throws if the element is not a direct child of the
            // "applet" element.
            return (Element)elApplet.removeChild(element);
        }

        public Object getValueAt(Link link)
        {
            Cell cell = sModel1.getCell(link);
            if (cell == null)
                return null;
            return cell.value;
        }

        public Object[] getValuesAt(Link link)
        {
            // A null cell array from the model is returned as null, and each empty slot becomes a
            // null value at the same index.
            Cell[] cells = sModel1.getCells(link);
            if (cells == null)
                return null;
            Object[] result = new Object[cells.length];
            for (int i = 0; i < result.length; i++)
                result[i] = cells[i] == null ? null : cells[i].value;
            return result;
        }

        public void putValueAt(Link link, Object value)
        {
            // An existing cell gets the next modification number and an update event. A missing
            // cell is created with the value and the value's class name, stamped and stored with
            // putCell.
            Cell cell = sModel1.getCell(link);
            if (cell != null)
            {
                cell.modification = sModel1.getModificationNext();
                cell.value = value;
                sModel1.fireCellUpdated(link);
            }
            else
            {
                cell = new Cell(value, ASysType.getClassName(value));
                cell.modification = sModel1.getModificationNext();
                sModel1.putCell(link, cell);
            }
        }

        public String getTitleAt(Link link)
        {
            Cell cell = sModel1.getCell(link);
            if (cell == null)
                return null;
            return cell.getTitle();
        }

        public void putTitleAt(Link link, String value)
        {
            Cell cell = sModel1.getCell(link);
            if (cell != null)
            {
                cell.setTitle(value);
                // Only the rectangle of this one cell is repainted, because a title change does
                // not alter other cells.
                Link.Link2D link2D = link.get2D();
                Rectangle r = sTable1.getCellRect(link2D.row, link2D.col, true);
                sTable1.repaint(r);
            }
            else
            {
                // A missing cell is created holding no value and only the title.
                cell = new Cell(null, value);
                sModel1.putCell(link, cell);
            }
        }

        public String getFuncNameAt(Link link)
        {
            if (link == null)
                throw new NullPointerException();
            assert EventQueue.isDispatchThread();
            Cell cell = sModel1.getCell(link);
            if (cell == null)
                return null;
            if (cell.proc == null)
                return null;
            return cell.proc.name;
        }

        public void putFuncNameAt(Link link, String value)
        {
            if (link == null)
                throw new NullPointerException();
            assert EventQueue.isDispatchThread();
            // Results linked to this cell are dropped first, so an old function's outputs do not
            // outlive its replacement.
            sModel1.removeResLinkedTo(link);
            Cell cell = sModel1.getCell(link);
            if (cell == null)
                cell = new Cell();
            // A null name clears the function but still stores the cell, creating an empty one if
            // needed.
            if (value == null)
                cell.proc = null;
            else
            {
                // The new function starts marked as updated, with one result named "result" that
                // points back at this same link, so its output lands in its own cell.
                cell.proc = new Proc(value);
                cell.proc.isUpdated = true;
                cell.proc.resList.add(new Proc.Res("result", link));
            }
            sModel1.putCell(link, cell);
            // Called after putCell, so the result info is invalidated with the new function
            // already in place.
            sModel1.invalidateResInfo();
        }

        public Object getFuncArgAt(Link link, String name)
        {
            if (link == null)
                throw new NullPointerException();
            assert EventQueue.isDispatchThread();
            Cell cell = sModel1.getCell(link);
            if (cell == null)
                return null;
            if (cell.proc == null)
                return null;
            Proc.Arg arg = cell.proc.getArg(name);
            return arg != null ? arg.value : null;
        }

        public void putFuncArgAt(Link link, String name, Object value)
        {
            if (link == null)
                throw new NullPointerException();
            assert EventQueue.isDispatchThread();
            // Needs an existing cell that has a function: cell or cell.proc being null gives a
            // NullPointerException here.
            Cell cell = sModel1.getCell(link);
            cell.proc.isUpdated = true;
            Proc.Arg arg = cell.proc.getArg(name);
            // An unknown argument name is added with the value; a known one is overwritten. The
            // function is marked updated in both cases.
            if (arg == null)
                cell.proc.argList.add(arg = new Proc.Arg(name, value));
            else
                arg.value = value;
        }

        public Link getFocused()
        {
            assert EventQueue.isDispatchThread();
            // The focus is read from the anchors of the row and column selection models. With no
            // anchor, Swing's default models report -1.
            return new Link(
                sTable1.getSelectionModel().getAnchorSelectionIndex(),
                sTable1.getColumnModel().getSelectionModel().getAnchorSelectionIndex());
        }

        public void setFocused(Link link)
        {
            assert EventQueue.isDispatchThread();
            setFocused(link, true, true);
        }
        public void setFocused(Link link, boolean select, boolean scroll)
        {
            assert EventQueue.isDispatchThread();
            // Links with no 2D form (get2D returns null) are silently ignored.
            Link.Link2D link2D = link.get2D();
            if (link2D != null)
            {
                // Anchors are set apart from the selection, so select=false moves the focus while
                // leaving the selected range as it was.
                sTable1.getSelectionModel().setAnchorSelectionIndex(link2D.row);
                sTable1.getColumnModel().getSelectionModel().setAnchorSelectionIndex(link2D.col);
                if (select)
                {
                    sTable1.getSelectionModel().setSelectionInterval(link2D.row, link2D.row);
                    sTable1.getColumnModel().getSelectionModel().setSelectionInterval(
                        link2D.col, link2D.col);
                }
                if (scroll)
                {
                    sTable1.scrollRectToVisible(sTable1.getCellRect(link2D.row, link2D.col, true));
                }
            }
        }

        public int getRowHeight(int row)
        {
            assert EventQueue.isDispatchThread();
            return sTable1.getRowHeight(row);
        }

        public void setRowHeight(int row, int value)
        {
            assert EventQueue.isDispatchThread();
            sTable1.setRowHeight(row, value);
        }

        public int getColWidth(int col)
        {
            assert EventQueue.isDispatchThread();
            return sTable1.getColumnModel().getColumn(col).getWidth();
        }

        public void setColWidth(int col, int value)
        {
            assert EventQueue.isDispatchThread();
            sTable1.getColumnModel().getColumn(col).setWidth(value);
        }

        public int getRowCount()
        {
            assert EventQueue.isDispatchThread();
            return sModel1.getRowCount();
        }

        public void setRowCount(int value)
        {
            assert EventQueue.isDispatchThread();
            sModel1.setRowCount(value);
        }

        public int getColCount()
        {
            assert EventQueue.isDispatchThread();
            return sModel1.getColumnCount();
        }

        public void setColCount(int value)
        {
            assert EventQueue.isDispatchThread();
            sModel1.setColumnCount(value);
        }

        public void setRowColor(int row, Color color)
        {
            assert Thread.currentThread().equals(initThread);
            // An existing row component is reused, so a background painter set earlier on the same
            // row is kept when only the colour changes. Rows, columns and single cells are kept
            // separately by the renderer.
            CellComponent cellComponent = tableCellRenderer.getRowCellComponent(row);
            if (null == cellComponent) cellComponent = new CellComponent();
            cellComponent.setBackground(color);
            tableCellRenderer.putRowCellComponent(row, cellComponent);
        }

        public void setColColor(int col, Color color)
        {
            assert Thread.currentThread().equals(initThread);
            CellComponent cellComponent = tableCellRenderer.getColCellComponent(col);
            if (null == cellComponent) cellComponent = new CellComponent();
            cellComponent.setBackground(color);
            tableCellRenderer.putColCellComponent(col, cellComponent);
        }

        public void setCellColor(int row, int col, Color color)
        {
            assert Thread.currentThread().equals(initThread);
            CellComponent cellComponent = tableCellRenderer.getRowColCellComponent(row, col);
            if (null == cellComponent) cellComponent = new CellComponent();
            cellComponent.setBackground(color);
            tableCellRenderer.putRowColCellComponent(row, col, cellComponent);
        }

        public void setRowBackgroundPainter(int row, BackgroundPainter backgroundPainter)
        {
            assert Thread.currentThread().equals(initThread);
            CellComponent cellComponent = tableCellRenderer.getRowCellComponent(row);
            if (null == cellComponent) cellComponent = new CellComponent();
            // Same reuse as the colour setters: the colour already on this row's component
            // survives a painter change.
            cellComponent.setBackgroundPainter(backgroundPainter);
            tableCellRenderer.putRowCellComponent(row, cellComponent);
        }

        public void setColBackgroundPainter(int col, BackgroundPainter backgroundPainter)
        {
            assert Thread.currentThread().equals(initThread);
            CellComponent cellComponent = tableCellRenderer.getColCellComponent(col);
            if (null == cellComponent) cellComponent = new CellComponent();
            cellComponent.setBackgroundPainter(backgroundPainter);
            tableCellRenderer.putColCellComponent(col, cellComponent);
        }

        public void setCellBackgroundPainter(int row, int col, BackgroundPainter backgroundPainter)
        {
            assert Thread.currentThread().equals(initThread);
            CellComponent cellComponent = tableCellRenderer.getRowColCellComponent(row, col);
            if (null == cellComponent) cellComponent = new CellComponent();
            cellComponent.setBackgroundPainter(backgroundPainter);
            tableCellRenderer.putRowColCellComponent(row, col, cellComponent);
        }

        public void onChangeCell(Link link)
        {
            assert EventQueue.isDispatchThread();
            // Passes the changed link to the applet as a cell-focus event.
            fireCellFocusListenerFocused(new CellFocusEvent(link));
        }

        public void beforeSave(File saveDir, File tempDir, boolean saveAs)
        {
            assert EventQueue.isDispatchThread();
            fireSaveListenerBeforeSave(new SaveEvent(saveDir, tempDir, saveAs));
        }

        public void afterSave(File saveDir, File tempDir, boolean saveAs)
        {
            assert EventQueue.isDispatchThread();
            fireSaveListenerAfterSave(new SaveEvent(saveDir, tempDir, saveAs));
        }
    }

    /**
     * Holds one image, loaded synchronously, that contains COUNT tiles of WIDTH x HEIGHT laid side
     * by side. toArray turns it into one Icon per tile.
     */
    static class LogoImageIcon
    {
        Image image;

        public LogoImageIcon(URL location)
        {
            this.image = Toolkit.getDefaultToolkit().getImage(location);
            if (image == null)
                return;
            // loadImage blocks until the image finishes loading, so width and height are known
            // when the constructor returns.
            loadImage(image);
        }

        int loadStatus = 0;
        ImageObserver imageObserver;
        /**
         * The component and tracker are static and shared by every instance, with mediaTrackerID
         * handing out ids; all use is serialized on the tracker.
         */
        static final Component component = new Component() {};
        static final MediaTracker tracker = new MediaTracker(component);
        static int mediaTrackerID;
        int width = -1, height = -1;

        protected void loadImage(Image image)
        {
            synchronized (tracker)
            {
                int id = getNextID();
                tracker.addImage(image, id);
                try {
                    // A timeout of 0 makes MediaTracker wait until loading ends. An interrupt is
                    // only printed, and the status is still recorded below.
                    tracker.waitForID(id, 0);
                } catch (InterruptedException e) {
                    System.out.println("INTERRUPTED while loading Image");
                }
                // The status flags are kept in loadStatus. The image is then removed, so the
                // shared tracker does not keep every image ever loaded.
                loadStatus = tracker.statusID(id, false);
                tracker.removeImage(image, id);
                width = image.getWidth(imageObserver);
                height = image.getHeight(imageObserver);
            }
        }

        private int getNextID()
        {
            synchronized (tracker)
            {
                // Pre-increment, so the first id given is 1, and each load under the lock gets a
                // new id.
                return ++mediaTrackerID;
            }
        }

        /**
         * With 19 tiles of 32 pixels, the strip is expected to be at least 608 pixels wide and 32
         * high.
         */
        static final int WIDTH = 32, HEIGHT = 32;
        static final int COUNT = 19;

        class LogoIcon implements Icon
        {
            int index;

            LogoIcon(int index)
            {
                this.index = index;
            }

            public void paintIcon(Component c, Graphics g, int x, int y)
            {
                // Copies tile index from the strip. For example, index 2 takes source x 64 to 95
                // and y 0 to 31, and draws it at (x, y).
                g.drawImage(image, x, y, x + WIDTH - 1, y + HEIGHT - 1, 
                    WIDTH * index, 0, WIDTH * index + WIDTH - 1, HEIGHT - 1,
                    null);
            }

            public int getIconWidth()
            {
                return WIDTH;
            }

            public int getIconHeight()
            {
                return HEIGHT;
            }
        }

        Icon[] toArray()
        {
            // All icons share this one image; no pixels are copied.
            Icon[] result = new Icon[COUNT];
            for (int i = 0; i < result.length; i++)
                result[i] = new LogoIcon(i);
            return result;
        }
    }

    /**
     * Builds the argument-editor box for the function of cell at link. interrupted is its own
     * flag, checked between steps, not Thread.interrupt, so a stale builder stops at the next
     * check.
     */
    class CreateFunctionArgContainerThread extends Thread
    {
        final SPanel panel = SPanel.this;
        Link link;
        Cell cell;
        boolean interrupted;

        /**
         * Starts the queued builder, if any, as the new running one. Then it clears the running
         * slot only if that slot still holds this thread. Trace: with W set, R becomes W, so R is
         * not null; with no W and R == this, R becomes null.
         */
        void startW()
        {
            synchronized (SPanel.this)
            {
                if (createFunctionArgContainerThreadW != null)
                {
                    createFunctionArgContainerThreadR = createFunctionArgContainerThreadW;
                    createFunctionArgContainerThreadW = null;
                    createFunctionArgContainerThreadR.start();
                }
                if (createFunctionArgContainerThreadR == this)
                    createFunctionArgContainerThreadR = null;
            }
        }

        public void run()
        {
            // Every early return goes through startW, so a queued builder still starts when this
            // one gives up.
            if (interrupted)
            {
                startW();
                return;
            }

            ArgOwner argOwner = new FunctionArgOwner(this) {
                protected double[] isProgressively()
                {
                    // Returns {1, 0} while interrupted and null otherwise.
                    return interrupted ? new double[] {1, 0} : null;
                }
            };

            if (interrupted)
            {
                startW();
                return;
            }
            argOwner.setArgAdvancedEditor(null);
            onNewArgOwner(argOwner);
            if (interrupted)
            {
                startW();
                return;
            }
            final Box newBoxFunctionArgsContainer = Box.createVerticalBox();
            // A 2x2 rigid area is added first as top spacing in the vertical box.
            newBoxFunctionArgsContainer.add(Box.createRigidArea(new Dimension(2, 2)));

            if (interrupted)
            {
                startW();
                return;
            }
            // Needs cell.proc to be non-null, because the function name is taken from it here and
            // again for the help link.
            final S7SysProcInfo procInfo = newS7SysProcInfo(sysExec.getSysSwing(), cell.proc.name, link, cell);
            // Each "arg" child of the library element whose name matches a known argument can
            // replace that argument's caption, description and enum texts. Names with index -1 are
            // skipped.
            Element funcElement = sConf.getLibraryFunctionElement(cell.proc.name);
            if (funcElement != null)
            {
                for (Node i = funcElement.getFirstChild(); i != null; i = i.getNextSibling())
                {
                    if (interrupted)
                    {
                        startW();
                        return;
                    }

                    if (i.getNodeType() == Node.ELEMENT_NODE)
                    {
                        Element argElement = (Element)i;
                        if ("arg".equals(argElement.getNodeName()))
                        {
                            int argIndex = procInfo.getArgIndex(argElement.getAttribute("name"));
                            if (argIndex != -1)
                            {
                                ASysProcInfo.Arg old = procInfo.getArgArray()[argIndex];
                                boolean isNew = false;
                                // Starts from the current values, so only the attributes actually
                                // present replace them.
                                String caption = old.caption;
                                String description = old.description;
                                ASysProcInfo.Arg.Enum[] enums = old.enums;

                                if (argElement.hasAttribute("caption"))
                                {
                                    isNew = true;
                                    caption = argElement.getAttribute("caption");
                                }
                                if (argElement.hasAttribute("description"))
                                {
                                    isNew = true;
                                    description = argElement.getAttribute("description");
                                }

                                Node j;
                                // Enum texts are changed only if the argument already has enums
                                // and the arg element has child nodes.
                                if (enums != null && (j = argElement.getFirstChild()) != null)
                                {
                                    // Maps each enum value to its position. For example, values
                                    // "a","b" give {a:0, b:1}, and an enum child with value "b"
                                    // and text "Bee" replaces position 1 with ("b", "Bee").
                                    // Unknown values, and children whose first node is not text,
                                    // are skipped.
                                    HashMap enumMap = new HashMap(enums.length);
                                    for (int k = 0; k < enums.length; k++)
                                        enumMap.put(enums[k].value, new Integer(k));

                                    ArrayList enumsChanges = new ArrayList(enums.length);
                                    for (; j != null; j = j.getNextSibling())
                                    {
                                        if (j.getNodeType() == Node.ELEMENT_NODE)
                                        {
                                            Element enumElement = (Element)j;
                                            if ("enum".equals(enumElement.getNodeName()))
                                            {
                                                String key = enumElement.getAttribute("value");
                                                Integer enumIndex = (Integer)enumMap.get(key);
                                                if (enumIndex != null)
                                                {
                                                    Node text = enumElement.getFirstChild();
                                                    if (text != null && text.getNodeType() == Node.TEXT_NODE)
                                                        enums[enumIndex.intValue()] = new ASysProcInfo.Arg.Enum(key, ((Text)text).getData());
                                                }
                                            }
                                        }
                                    }
                                }

                                // The argument is rebuilt only when a caption or description
                                // attribute was given. Its name, class name, category and default
                                // value are kept.
                                if (isNew)
                                    procInfo.getArgArray()[argIndex] = new ASysProcInfo.Arg(
                                        old.name, old.className, old.category,
                                        enums, old.defaultValue, caption, description);
                            }
                        }
                    }
                }
            }

            argOwner.addArgListener(new ArgListenerHelper() {
                public void argBinded(ArgEvent e)
                {
                }

                // Every argument value change is reported to the frame through
                // onChangeProcArgValue; binding events are ignored.
                public void argChanged(ArgEvent e)
                {
                    onChangeProcArgValue();
                }
            });
            if (interrupted)
            {
                startW();
                return;
            }
            // Editors go into the new box, not the visible one, so an abandoned build never
            // touches the shown UI.
            ArgTools.addArgComponents(argOwner, procInfo, newBoxFunctionArgsContainer);

            if (interrupted)
            {
                startW();
                return;
            }

            // startW runs before the publish check, so the null test below means no newer builder
            // has been started since this one.
            startW();
            final URL helpUrl = HelpLinks.getFunctionHelp(cell.proc.name);
            // If another builder is now running, this result is dropped and only the newest one
            // shows.
            if (createFunctionArgContainerThreadR == null)
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        // Checked again on the Swing thread, because the focus or the flag may
                        // have changed after posting. Interrupted or stale builders do nothing.
                        if (!interrupted && link.equals(lastSwingLink))
                        {
                            // Without a help URL, the pane shows only the function name as text.
                            if (helpUrl == null)
                                jEditorPaneFunctionHelp.setText(cell.proc.name);
                            else
                                HelpLinks.setPage(jEditorPaneFunctionHelp, helpUrl);
                            // Swaps in the new box and records it in boxFunctionArgsContainer.
                            // Then onFunctionArgsReady runs, and after it the argument owner's
                            // UI-ready event fires.
                            jScrollPaneFunctionArgs.getViewport().add(boxFunctionArgsContainer = newBoxFunctionArgsContainer, null);
                            if (onFunctionArgsReady != null)
                                onFunctionArgsReady.actionPerformed(null);
                            argOwner.fireArgOwnerUIReady(new ActionEvent(SPanel.this, 0, "ready"));
                        }
                    }
                });
            }
        }
    }

    /**
     * Background check of the product keys in ~/.simagis and, for trial keys,
     * of the remaining trial days.
     */
    private static class LicTest extends Thread {
        Throwable exception;
        boolean isTrial = true;
        boolean isDevMode = false;
        static int TRIAL_DAYS = 30;
        int trialDeysLeft = TRIAL_DAYS;
        File[] keys;

        public String getProductNums(String separator) {
            final StringBuffer result = new StringBuffer();
            for (int i = 0; i < keys.length; i++) {
                final String name = keys[i].getName();
                String key = name.substring(0, name.length() - 4);
                final int num =
                        SimagisUtilities.getSimagisNumber(key);

                if (i > 0) {
                    result.append(separator);
                }
                result.append(num);
            }
            return result.toString();
        }


        public void run() {
            try {
                final File userHome = new File(System.getProperty("user.home"));
                final File simagisDir = new File(userHome, ".simagis");
                if (!simagisDir.exists()) {
                    throw new RuntimeException("Product key not found.");
                }
                keys = simagisDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        final String name = pathname.getName();
                        if (!name.endsWith(".lic")) {
                            return false;
                        }
                        final String key = name.substring(0, name.length() - 4);
                        final int num =
                                SimagisUtilities.getSimagisNumber(key);
                        if (num > 100) {
                            isTrial = false;
                        }
                        if (num > 100 && num < 1000) {
                            isDevMode = true;
                        }
                        return num > 1 && num < 1000000;
                    }
                });
                if (keys.length < 1) {
                    throw new RuntimeException("Product key not found.");
                }
                if (!isTrial) {
                    return;
                }

                final File libDir = new File(ASystem.getLibraryPath());
                final Calendar ct = Calendar.getInstance();
                ct.setTimeInMillis(System.currentTimeMillis());
                final File[] libs = libDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        if (!pathname.getName().toLowerCase().endsWith(".dll")) {
                            return false;
                        }
                        final Calendar cf = Calendar.getInstance();
                        cf.setTimeInMillis(pathname.lastModified());
                        // marked libraries have minute == month + day of month in their timestamp
                        if (cf.get(Calendar.MINUTE) !=
                                cf.get(Calendar.MONTH) + cf.get(Calendar.DATE)) {
                            return false;
                        }
                        cf.add(Calendar.MONTH, 1);
                        cf.add(Calendar.DATE, TRIAL_DAYS);
                        int days = 0;
                        while (cf.after(ct) && days < TRIAL_DAYS) {
                            cf.add(Calendar.DATE, -1);
                            days++;
                        }
                        if (trialDeysLeft > days) {
                            trialDeysLeft = days;
                        }
                        return true;
                    }
                });
                if (libs.length < 1) {
                    trialDeysLeft = 0;
                }

            } catch (Throwable ex) {
                exception = ex;
            }
        }

        LicTest() {
            start();
        }
    }
}
