/*
 * Main frame that shows a table of cells and edits the selected cell through tabs: a function tab
 * with its argument components, a library tree, and an editor for the cell's value. Selecting a
 * cell goes through onChangeCell, which refreshes the tabs and hands argument building to a
 * background thread, using a running slot and a pending slot. Assigning a library function
 * replaces the cell's proc and places its results in nearby cells. While this happens, the table
 * stays disabled until the arguments are ready or a timer fires. Execution callbacks switch the
 * stop and refresh buttons and animate the logo. Status events are stored and shown on labels by a
 * short timer.
 */
package dorlavik.frame;

import algart.ASysEnv;
import algart.ASysObj;
import algart.ASysProc;
import algart.ASysProcInfo;
import algart.ASysType;
import algart.lib.ATools;
import algart.s7.S7SysProcInfo;
import algart.swing.AJFrame;
import com.simagis.install.ProductWebQuery;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.w3c.dom.Element;
import dorlavik.arg.ArgComponent;
import dorlavik.arg.ArgLinkComponent;
import dorlavik.arg.ArgOwner;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.cell.TypeCast;
import dorlavik.cellobject.CellObject;
import dorlavik.cellobject.CellObjectEvent;
import dorlavik.cellobject.CellObjectListener;
import dorlavik.cellobject.CellObjectOwner;
import dorlavik.cellobject.CellObjectOwnerAbstractr;
import dorlavik.cellobject.CellObjectTools;
import dorlavik.exec.SysExec;
import dorlavik.table.ExecListener;
import dorlavik.table.SModel;
import dorlavik.table.STable;

public class SPanel extends AJFrame implements StatusListener, ExecListener, ProductWebQuery {
    /**
     * Static bundle read by getTitleFromLink for the title suffix, so it must be loaded before any
     * title is built.
     */
    static ResourceBundle res;

    /**
     * When true, cell windows need a localFolder, link chooser mode is honoured and the title
     * field is editable; when false the title field is hidden.
     */
    boolean isPanel = true;
    public String localFolder;
    public SConf sConf;
    /**
     * Keyed by cell.single(), so each cell gets at most one SPanelCell window, and later showCell
     * calls reuse it.
     */
    HashMap cellWindowMap;
    // 0 = Frame.NORMAL
    int windowOpenedState = 0;
    /**
     * Target of link chooser mode; onChangeCell writes the chosen link into this argument, so it
     * must be set whenever the table is in that mode.
     */
    ArgLinkComponent linkChooserModeLastArgLink;

    /**
     * Re-entrancy guard: onChangeCell returns at once while it is already running, so UI updates
     * that trigger it again do nothing.
     */
    boolean inOnChangeCell;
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
    Link lastSwingLink;
    /**
     * R is the thread that is building the argument container; W holds the newest request waiting
     * behind it. Both are read and written only under the SPanel monitor in onChangeCell.
     */
    CreateFunctionArgContainerThread createFunctionArgContainerThreadR,
            createFunctionArgContainerThreadW;
    /**
     * One-shot callback: it nulls itself on first use, so only the earlier of its two callers
     * takes effect.
     */
    ActionListener onFunctionArgsReady;
    JTree jTreeLibrary;
    private Timer statusTimer;
    private String userStatusText;
    private String systemStatusText;
    private Timer execLogoIconsTimer;
    private int execLogoIconsIndex;

    JSplitPane jSplitPane1 = new JSplitPane();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel jPanelFunction = new JPanel();
    JPanel jPanelLibrary = new JPanel();
    STable sTable1 = new STable();
    SModel sModel1 = new SModel();
    JLabel jLabelStatus = new JLabel();
    JLabel jLabelSystemStatus = new JLabel();
    SysExec sysExec;
    JScrollPane jScrollPaneFunctionArgs = new JScrollPane();
    Box boxFunctionArgsContainer;
    JScrollPane jScrollPaneLibrary = new JScrollPane();
    JCheckBox jCheckBoxFunctionEnabled = new JCheckBox();
    JLabel jLabelLink = new JLabel();
    JTextField jTextFieldTitle = new JTextField();
    JTextField jTextFieldFunctionName = new JTextField();
    JButton jButtonCancel = new JButton();
    JButton jButtonApply = new JButton();
    /**
     * Index 0 is the idle logo; indices 1 to length-1 are the frames cycled during execution.
     */
    Icon[] iconAllFunctionsEnabled = new Icon[1];
    JPanel jPanelCellObject = new JPanel();
    JButton jButtonCellObjectCancel = new JButton();
    JButton jButtonCellObjectApply1 = new JButton();
    JButton jButtonStop = new JButton();
    JButton jButtonRefresh = new JButton();
    JLabel jLabelLogoIcon = new JLabel();
    /**
     * Optional listener told of every cell change outside link chooser mode; its exceptions are
     * printed and then ignored.
     */
    AppletContext context;
    JEditorPane jEditorPaneFunctionHelp = new JEditorPane();
    JCheckBoxMenuItem jCheckBoxMenuItemTableExecutable = new JCheckBoxMenuItem();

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
        SPanelCell el = (SPanelCell) cellWindowMap.get(cell.single());
        if (el == null) {
            return false;
        }
        return el.isVisible();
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
                        prefs.getInt("state", 0);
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
        int state = frame.getExtendedState();
        prefs.putInt("state", state);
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
                    // Column -1 means the whole row changed. Example: editor on row 5, column 2;
                    // an event for column 3, or for rows 0 to 4, is ignored, while one for rows 3
                    // to 7 in any column reloads the editor.
                    int col = e.getColumn();
                    if (col != -1 && lastCellObjectLink2D.col != col) {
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
        final S7SysProcInfo result = new S7SysProcInfo(env, functionName,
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
        return result;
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
                // This local res hides the static bundle; it is the index of a "Results" tab,
                // which is removed on every cell change.
                int res = jTabbedPane1.indexOfTab("Results");
                if (res != -1) {
                    jTabbedPane1.remove(res);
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
     * The casts show code 8 handled as a String and 9 as an ASysObj. A string that does not parse
     * as a type cast, and any other code, get the plain type name.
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
    void jCheckBoxMenuItemTableExcutable_actionPerformed(ActionEvent e) {
        sModel1.enabled = jCheckBoxMenuItemTableExecutable.isSelected();
    }
}
