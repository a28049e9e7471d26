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
import algart.ASystem;
import algart.lib.AFiles;
import algart.swing.AJFrame;
import com.simagis.install.ProductWebQuery;
import com.simagis.model.applet.Applet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.TableModelListener;
import dorlavik.arg.ArgLinkComponent;
import dorlavik.cell.Link;
import dorlavik.cell.renderer.TableCellRenderer;
import dorlavik.exec.SysExec;
import dorlavik.table.ExecListener;
import dorlavik.table.SModel;
import dorlavik.table.STable;

/**
 * Most fields below are Swing components created when the instance is built; the static members at
 * the end work without any instance.
 */
public class SPanel extends AJFrame implements StatusListener, ExecListener, ProductWebQuery
{
    /**
     * File name, relative to ASystem.mainDirectory(), of the plain-text list that holds one
     * canonical path per line for deletion on the next startup.
     */
    private static final String SLAUGHTER_FILE_NAME = ".delete-on-startup";


    private static LicTest licTest = new LicTest();
    /**
     * Filled once in the static initializer from the bundle dorlavik.frame.Res.
     */
    static ResourceBundle res;

    public boolean exitOnCloseLast = true;
    private static boolean isLicTested = false;

    boolean isPanel = true;

    boolean isLibraryVisible = true;

    boolean isTemplateMode = false;
    boolean confLoaded;


    // properties
    public boolean packFrame;
    public String localFolder = null;
    public String localFolderForClosing;
    public SConf sConf = null;

    /**
     * Raw ArrayList, so its elements are untyped and callers must cast what they read back.
     */
    public ArrayList jToolBarToolsIcons = new ArrayList();

    private TableCellRenderer tableCellRenderer;

    // Window services
    public static String lastClosedLocalFolder = null;

    public boolean stateChanged;
    HashMap cellWindowMap;
    boolean cellWindowMapReady;
    int windowOpenedState = 0;

    ArgLinkComponent linkChooserModeLastArgLink;
    ListSelectionModel linkChooserModeLastSelectionRow;
    ListSelectionModel linkChooserModeLastSelectionCol;
    Component linkChooserModeLastFocused;
    boolean isSelectOldValueMode;
    boolean inOnChangeCell;
    SMemory sMemory;

    /**
     * Instance-level constant, not static, so each frame carries its own copy of the same string.
     */
    final String RESULTS_TAB = "Results";
    Component lastCellObject;
    Link lastCellObjectLink;
    Link.Link2D lastCellObjectLink2D;
    TableModelListener cellObjectTableModelListener;
    ActionListener actionCellObjectApplyAndCancel;
    Link lastSwingLink;

    CreateFunctionArgContainerThread createFunctionArgContainerThreadR;
    CreateFunctionArgContainerThread createFunctionArgContainerThreadW;
    ActionListener onFunctionArgsReady;


    // FunctionTree
    JTree jTreeLibrary;
    SPanelExportAsFunction sPanelExportAsFunction;

    private Timer statusTimer;
    private String userStatusText;
    private String systemStatusText;

    private Timer execLogoIconsTimer;
    private int execLogoIconsIndex;

    Link popupLink;

    JPanel contentPane;
    BorderLayout borderLayout1 = new BorderLayout();
    JSplitPane jSplitPane1 = new JSplitPane();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel jPanelFunction = new JPanel();
    JPanel jPanelLibrary = new JPanel();

    STable sTable1 = new STable();
    SModel sModel1 = new SModel();
    JPanel jPanelNorth = new JPanel();
    JToolBar jToolBarSystem = new JToolBar();
    JButton jButtonImageLoadFromFile = new JButton();
    JButton jButtonOpenTable = new JButton();
    JButton jButtonSaveTable = new JButton();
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
    JPopupMenu jPopupMenuTable = new JPopupMenu();
    JButton jButtonAcquire = new JButton();
    JMenuItem jMenuItemSelectDS = new JMenuItem();
    JMenuItem jMenuItemAcquire = new JMenuItem();
    JMenuItem jMenuItemCaptureVideo = new JMenuItem();
    JButton jButtonCaptureVideo = new JButton();
    Box boxFunctionArgsContainer;
    JMenu jMenuHelp = new JMenu();
    GridLayout gridLayout2 = new GridLayout();
    JScrollPane jScrollPaneLibrary = new JScrollPane();
    JMenuItem jMenuItemSaveLibraryTree = new JMenuItem();
    JPopupMenu.Separator jMenuItemSaveLibraryTreeSeparator = new JPopupMenu.Separator();
    JMenuItem jMenuItemPageSetup = new JMenuItem();
    JCheckBox jCheckBoxFunctionEnabled = new JCheckBox();
    JLabel jLabelLink = new JLabel();
    JTextField jTextFieldTitle = new JTextField();
    JTextField jTextFieldFunctionName = new JTextField();
    JButton jButtonPrint = new JButton();
    GridLayout gridLayout3 = new GridLayout();
    JCheckBox jCheckBoxPreview = new JCheckBox();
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
    Box boxNorth;
    JMenuItem jMenuItemOpenTable = new JMenuItem();
    JMenuItem jMenuItemNewTable = new JMenuItem();
    BorderLayout borderLayout2 = new BorderLayout();
    Icon icon16x16, icon32x32;
    /**
     * One-element array, so the single icon can be replaced without reassigning the field.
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
    Border border1;
    JPanel jPanelRightBottom = new JPanel();
    BorderLayout borderLayout14 = new BorderLayout();
    boolean inSToolPanelActionListener;
    JPanel jPanel2 = new JPanel();
    BorderLayout borderLayout15 = new BorderLayout();
    BorderLayout borderLayout5 = new BorderLayout();
    JPopupMenu jPopupMenuFunctionName = new JPopupMenu();
    JMenuItem jMenuItemFunctionResults = new JMenuItem();
    JButton jButtonStop = new JButton();
    JButton jButtonRefresh = new JButton();
    JLabel jLabelLogoIcon = new JLabel();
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
}
