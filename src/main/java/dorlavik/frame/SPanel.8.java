/*
 * A frame that shows a cell table (sTable1 over sModel1), a help pane and a scrollable box of
 * argument editors for the function of the focused cell. The inner AppletContext gives an applet
 * access to cell values, titles, function names and arguments, table sizes, focus, colours and
 * background painters. It also turns exec and save notifications into the applet's listener
 * events. CreateFunctionArgContainerThread builds the argument editors off the event thread, using
 * two shared fields for the running and the queued builder, and hands its box to the Swing thread
 * only if it is still current. LogoImageIcon loads one image strip synchronously and cuts it into
 * 32x32 icons.
 */
package dorlavik.frame;

import algart.ASysEnv;
import algart.ASysProcInfo;
import algart.ASysType;
import algart.s7.S7SysProcInfo;
import algart.swing.AJFrame;
import com.simagis.install.ProductWebQuery;
import com.simagis.model.applet.Applet;
import com.simagis.model.applet.CellFocusEvent;
import com.simagis.model.applet.ProcessEvent;
import com.simagis.model.applet.SaveEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import dorlavik.arg.ArgEvent;
import dorlavik.arg.ArgListenerHelper;
import dorlavik.arg.ArgOwner;
import dorlavik.arg.ArgTools;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.cell.renderer.BackgroundPainter;
import dorlavik.cell.renderer.CellComponent;
import dorlavik.cell.renderer.TableCellRenderer;
import dorlavik.exec.SysExec;
import dorlavik.table.ExecListener;
import dorlavik.table.SModel;
import dorlavik.table.STable;

public class SPanel extends AJFrame
    implements StatusListener, ExecListener, ProductWebQuery
{
    /**
     * Configuration document: AppletContext reads and removes elements under its "applet" element,
     * and the argument builder reads library function elements from it for captions, descriptions
     * and enum texts.
     */
    public SConf sConf;

    SysExec sysExec;

    Applet applet;
    private TableCellRenderer tableCellRenderer;

    STable sTable1 = new STable();
    SModel sModel1 = new SModel();

    JEditorPane jEditorPaneFunctionHelp = new JEditorPane();
    JScrollPane jScrollPaneFunctionArgs = new JScrollPane();
    Box boxFunctionArgsContainer;

    /**
     * Set by setStateChanged and ORed into isStateChanged; nothing shown here clears it.
     */
    public boolean stateChanged;
    /**
     * Builder currently running (R) and builder waiting to start when R finishes (W); both are
     * swapped only inside startW while holding the SPanel monitor.
     */
    CreateFunctionArgContainerThread createFunctionArgContainerThreadR;
    CreateFunctionArgContainerThread createFunctionArgContainerThreadW;
    /**
     * Called with a null event on the Swing thread, right after a newly built argument box is put
     * into the scroll pane.
     */
    ActionListener onFunctionArgsReady;

    /**
     * A builder compares its own link with this field on the Swing thread before showing its
     * result; on a mismatch the result is thrown away.
     */
    Link lastSwingLink;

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
            // This frame is passed as the listener, so exec begin and end notifications come to
            // SPanel, not to this context.
            return sysExec.startAction(actions, SPanel.this, null);
        }

        public ASysEnv getASysEnv()
        {
            return sysExec.createEnv();
        }

        public boolean isStateChanged()
        {
            assert EventQueue.isDispatchThread();
            // Reports a change when either the model's protected-state check returns true or the
            // stateChanged flag has been set.
            return sModel1.objects.equalsProtectedState() || stateChanged;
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
            Link result = new Link(
                sTable1.getSelectionModel().getAnchorSelectionIndex(),
                sTable1.getColumnModel().getSelectionModel().getAnchorSelectionIndex());
            return result;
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
            CellComponent cellComponent = (CellComponent)tableCellRenderer.getRowCellComponent(row);
            if (null == cellComponent) cellComponent = new CellComponent();
            cellComponent.setBackground(color);
            tableCellRenderer.putRowCellComponent(row, cellComponent);
        }

        public void setColColor(int col, Color color)
        {
            assert Thread.currentThread().equals(initThread);
            CellComponent cellComponent = (CellComponent)tableCellRenderer.getColCellComponent(col);
            if (null == cellComponent) cellComponent = new CellComponent();
            cellComponent.setBackground(color);
            tableCellRenderer.putColCellComponent(col, cellComponent);
        }

        public void setCellColor(int row, int col, Color color)
        {
            assert Thread.currentThread().equals(initThread);
            CellComponent cellComponent = (CellComponent)tableCellRenderer.getRowColCellComponent(row, col);
            if (null == cellComponent) cellComponent = new CellComponent();
            cellComponent.setBackground(color);
            tableCellRenderer.putRowColCellComponent(row, col, cellComponent);
        }

        public void setRowBackgroundPainter(int row, BackgroundPainter backgroundPainter)
        {
            assert Thread.currentThread().equals(initThread);
            CellComponent cellComponent = (CellComponent)tableCellRenderer.getRowCellComponent(row);
            if (null == cellComponent) cellComponent = new CellComponent();
            // Same reuse as the colour setters: the colour already on this row's component
            // survives a painter change.
            cellComponent.setBackgroundPainter(backgroundPainter);
            tableCellRenderer.putRowCellComponent(row, cellComponent);
        }

        public void setColBackgroundPainter(int col, BackgroundPainter backgroundPainter)
        {
            assert Thread.currentThread().equals(initThread);
            CellComponent cellComponent = (CellComponent)tableCellRenderer.getColCellComponent(col);
            if (null == cellComponent) cellComponent = new CellComponent();
            cellComponent.setBackgroundPainter(backgroundPainter);
            tableCellRenderer.putColCellComponent(col, cellComponent);
        }

        public void setCellBackgroundPainter(int row, int col, BackgroundPainter backgroundPainter)
        {
            assert Thread.currentThread().equals(initThread);
            CellComponent cellComponent = (CellComponent)tableCellRenderer.getRowColCellComponent(row, col);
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

            ArgOwner argOwner = new AArgFactory() {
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
                        if (interrupted || !link.equals(lastSwingLink));
                        else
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
}
