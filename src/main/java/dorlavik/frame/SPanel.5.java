/*
 * Builds the program's main window: a split frame with a tabbed editor on the left and, on the
 * right, toolbars above a cell table (sTable1 showing sModel1). jbInit first creates the icons,
 * boxes and border that the field initializers leave null. It then sets up each component and
 * attaches anonymous listeners that pass every event to a named handler method on this frame.
 * Last, it places everything into its containers and menus. Every visible string is read from the
 * static bundle res, so res must be loaded before jbInit runs.
 */
package dorlavik.frame;
import algart.swing.AJFrame;
import com.simagis.install.ProductWebQuery;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import dorlavik.table.ExecListener;
import dorlavik.table.SModel;
import dorlavik.table.STable;

/**
 * Main window, which also serves as status, execution and web-query listener through the three
 * interfaces it implements. Field initializers create most components when the frame is
 * constructed. Setup, event wiring and placement in the window happen only in jbInit.
 */
public class SPanel
    extends AJFrame
    implements StatusListener, ExecListener, ProductWebQuery
{
/**
 * Shared by every instance and read by jbInit for labels, tooltips, menu texts and tab titles. If
 * it is unassigned when jbInit runs, the first getString call throws NullPointerException. A key
 * missing from the bundle throws MissingResourceException and stops the build partway.
 */
static ResourceBundle res;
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
    Icon icon16x16;
    Icon icon32x32;
    /**
     * One-element array whose only slot jbInit sets to icon16x16.
     */
    Icon [] iconAllFunctionsEnabled = new Icon[1];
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
    /**
     * Built in jbInit as a raised bevel with an inner empty margin of 8 pixels on top and 3 on the
     * other sides; jbInit applies it to jPanelDialogButtons.
     */
    Border border1;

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
        jCheckBoxMenuItemTableExcutable_actionPerformed(e);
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
    // JSplitPane accepts the string constraints "top", "left" and "right" as its own TOP, LEFT and
    // RIGHT positions; "top" fills the same slot as "left".
    jSplitPane2.add(jPanel2, "top");
    jPanel2.add(jScrollPane1, BorderLayout.CENTER);
    jPanel2.add(jPanelNorth, BorderLayout.NORTH);
    // Placing the table in the viewport makes it the scroll pane's view; once shown there, JTable
    // installs its header as the scroll pane's column header.
    jScrollPane1.getViewport().add(sTable1, null);
    contentPane.add(jSplitPane1, BorderLayout.CENTER);
    jSplitPane1.add(jPanelRightBottom, "right");
    // Left side: jPanelLeft has jPanel3 (link label west, title field center) on top and the
    // tabbed pane filling the rest.
    jSplitPane1.add(jPanelLeft, "left");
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
    // In a vertical split the "left" component is on top and the "right" one below, so the
    // argument list appears above the function help.
    jSplitPaneFunctionArgsHelp.add(jScrollPaneFunctionHelp, "right");
    jSplitPaneFunctionArgsHelp.add(jScrollPaneFunctionArgs, "left");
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
}
