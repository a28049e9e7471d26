/*
 * The cell grid of a panel: a JTable over an SModel with copy and paste of cells (Ctrl+C / Ctrl+V,
 * "Paste Special" also copies functions), dropping of image files into cells, the link chooser
 * mode used while an argument link is picked, and column widths and row heights that survive
 * changes of the column count.
 */
package dorlavik.table;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumnModel;

import algart.ASysEnv;
import algart.ASysProc;
import algart.lib.AImage;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.exec.SysExec;
import dorlavik.frame.SConf;

/**
 * Pastes need the executor from initDND, because pasting creates an environment from it and then
 * starts it; without one, canImport still accepts clipboard data but importData returns false.
 * sConf is optional, and while it is null no cell is treated as protected.
 */
public class STable extends JTable {
    private static final DataFlavor CELLS_FLAVOR;
    static {
        try {
            // The flavor only matches objects handed over inside this JVM, so other applications
            // see only the text and image flavors of a copy. DataFlavor resolves the class name
            // here, and its checked ClassNotFoundException is rethrown as an initializer error.
            CELLS_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + CellSelection.class.getName());
        } catch (ClassNotFoundException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /** File drops are refused while false (during a computation). */
    public boolean isDNDEnabled;
    /** Cell last picked in link chooser mode. */
    public int linkChooserSelectedRow = -1, linkChooserSelectedCol = -1;
    /** Set for one paste: the cells' functions are pasted too ("Paste Special"). */
    public boolean pasteAsMode;
    /** Width of new columns, saved with the table. */
    public int defaultCellWidth = 75;
    private boolean linkChooserMode;
    private SConf sConf;
    private SysExec sysExec;

    public STable() {
        setTransferHandler(new CellTransferHandler());
        setFillsViewportHeight(true);
    }

    public void setSConf(SConf sConf) {
        this.sConf = sConf;
    }

    /** Enables dropping of image files, which are loaded through the executor. */
    public void initDND(SysExec sysExec) {
        this.sysExec = sysExec;
        setDropMode(DropMode.ON);
        isDNDEnabled = true;
    }

    public boolean isLinkChooserMode() {
        return linkChooserMode;
    }

    public void setLinkChooserMode(boolean mode) {
        linkChooserMode = mode;
        repaint();
    }

    public void changeSelection(int row, int col, boolean toggle, boolean extend) {
        // The pick is recorded before the selection moves, and the ordinary selection still
        // changes as well.
        if (linkChooserMode) {
            linkChooserSelectedRow = row;
            linkChooserSelectedCol = col;
        }
        super.changeSelection(row, col, toggle, extend);
    }

    /** The listener hears both row and column selection changes. */
    public void addSelectionListener(ListSelectionListener l) {
        getSelectionModel().addListSelectionListener(l);
        getColumnModel().getSelectionModel().addListSelectionListener(l);
    }

    /** Gives every column the width, also used for columns added later. */
    public void setDefaultCellWidth(int width) {
        defaultCellWidth = width;
        for (int i = 0; i < getColumnCount(); i++)
            getColumnModel().getColumn(i).setPreferredWidth(width);
    }

    /** Columns are rebuilt keeping the old widths; new ones get the default width. */
    public void createDefaultColumnsFromModel() {
        // Widths are saved by column index before the columns are rebuilt. For example, old widths
        // 50, 80 and 60 with a model grown to five columns keep those three widths and give
        // columns 3 and 4 the defaultCellWidth of 75.
        TableColumnModel cm = getColumnModel();
        int[] w = new int[cm.getColumnCount()];
        for (int i = 0; i < w.length; i++)
            w[i] = cm.getColumn(i).getPreferredWidth();
        super.createDefaultColumnsFromModel();
        for (int i = 0; i < cm.getColumnCount(); i++)
            cm.getColumn(i).setPreferredWidth(i < w.length ? w[i] : defaultCellWidth);
    }

    /** A structure change keeps the row heights and the focused cell. */
    public void tableChanged(TableModelEvent e) {
        // Only a structure change (header row, or a null event, which JTable also treats as one)
        // takes the slow path. Row updates and a missing selection model go straight to JTable.
        if (e != null && e.getFirstRow() != TableModelEvent.HEADER_ROW || getSelectionModel() == null) {
            super.tableChanged(e);
            return;
        }
        // JTable drops per-row heights and the selection on a structure change, so both are
        // captured first.
        int[] h = new int[getRowCount()];
        for (int i = 0; i < h.length; i++)
            h[i] = getRowHeight(i);
        int row = getSelectionModel().getAnchorSelectionIndex(), col = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
        super.tableChanged(e);
        // Heights are restored by index up to the new row count, and only those that differ from
        // the default height, so uniform rows stay on the shared height.
        for (int i = 0; i < h.length && i < getRowCount(); i++)
            if (h[i] > 0 && h[i] != getRowHeight())
                setRowHeight(i, h[i]);
        // The old anchor is reselected only if it still lies inside the table. In link chooser
        // mode this also overwrites the recorded pick.
        if (row >= 0 && col >= 0 && row < getRowCount() && col < getColumnCount())
            changeSelection(row, col, false, false);
    }

    private SModel model() {
        return (SModel) getModel();
    }

    /** Loads the image files into the cells from the link rightwards, then recomputes. */
    void loadFiles(final List files, final Link at) {
        // Loading runs on a low-priority background thread so the drop handler returns at once.
        // File i goes to the same row at column at.col + i, and the flag before the last argument
        // is true only for the last file.
        Thread t = new Thread() {
            public void run() {
                for (int i = 0; i < files.size(); i++) {
                    final String name = ((File) files.get(i)).getAbsolutePath();
                    sysExec.startInput("com.dorlavik.image.Tools.loadImageFromFile(String)", new SysExec.Configurable() {
                        public void configure(ASysProc proc) {
                            proc.setArgString("fileName", name);
                        }
                    }, new File(name).getName(), new Link(at.row, at.col + i), i == files.size() - 1, false);
                }
            }
        };
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /** Copies value and title (and in paste-as mode the function, its results moved along). */
    private void pasteCell(ASysEnv env, Link to, Cell from, int dRow, int dCol) {
        // Negative targets come from offsets that reach past the top or left edge and are skipped.
        // A protected cell keeps its value and function.
        if (to.row < 0 || to.col < 0 || sConf != null && sConf.isCellObjectProtected(to.single()))
            return;
        SModel m = model();
        // An existing cell is updated in place and only refreshed, while a new one is inserted
        // with putCell.
        Cell c = m.getCell(to);
        boolean isNew = c == null;
        if (isNew)
            c = new Cell();
        c.assignValue(env, from);
        c.setTitle(from.getTitle());
        c.modification = m.getModificationNext();
        // The function is copied only in paste-as mode. If only the function is protected, the
        // value is still pasted.
        if (pasteAsMode && from.proc != null && (sConf == null || !sConf.isCellFunctionProtected(to.single()))) {
            Proc p = new Proc(from.proc.name);
            p.enabled = from.proc.enabled;
            p.isUpdated = true;
            // Argument values are copied unchanged, but result links are shifted by the paste
            // offset. With dRow 3 and dCol 0, a result at (2,4) goes to (5,4), and a range result
            // becomes an open range starting at the shifted cell.
            for (Iterator i = from.proc.argList.iterator(); i.hasNext();) {
                Proc.Arg a = (Proc.Arg) i.next();
                p.argList.add(new Proc.Arg(a.name, a.value));
            }
            for (Iterator i = from.proc.resList.iterator(); i.hasNext();) {
                Proc.Res r = (Proc.Res) i.next();
                Link l = new Link(r.link.row + dRow, r.link.col + dCol);
                p.resList.add(new Proc.Res(r.name, r.link.isRange() ? new Link(l.single() + ":") : l));
            }
            // Result links of other functions that point at the target are cleared before it gets
            // its own function.
            m.removeResLinkedTo(to);
            c.proc = p;
        }
        if (isNew)
            m.putCell(to, c);
        else
            m.fireCellUpdated(to);
        m.invalidateResInfo();
    }

    /** Copied cells: link and a copy of each selected cell; as text, tab-separated values. */
    private class CellSelection implements Transferable {
        final List links = new ArrayList(), cells = new ArrayList();
        String text = "";

        /**
         * links and cells are parallel lists holding only non-empty cells. The text still gets a
         * separator for empty ones, so blank fields keep their place. For example, (0,0)=a, (0,1)
         * empty and (1,0)=c give "a\t\nc". The text assumes the links arrive grouped by row.
         */
        CellSelection(Link[] selection) {
            int lastRow = -1;
            for (int i = 0; i < selection.length; i++) {
                Cell c = model().getCell(selection[i]);
                if (lastRow >= 0)
                    text += selection[i].row != lastRow ? "\n" : "\t";
                lastRow = selection[i].row;
                if (c == null)
                    continue;
                Cell copy = new Cell(c.value, c.getTitle());
                // The function is shared with the source cell, not copied, so a later paste uses
                // the function as it is at paste time.
                copy.proc = c.proc;
                links.add(selection[i]);
                cells.add(copy);
                // Images are written as their title, and a null title is written as "null".
                text += c.value instanceof AImage ? String.valueOf(c.getTitle()) : c.value == null ? "" : c.value.toString();
            }
        }

        public DataFlavor[] getTransferDataFlavors() {
            // The image flavor is offered only when exactly one copied cell holds an AImage.
            if (cells.size() == 1 && ((Cell) cells.get(0)).value instanceof AImage)
                return new DataFlavor[] {CELLS_FLAVOR, DataFlavor.stringFlavor, DataFlavor.imageFlavor};
            return new DataFlavor[] {CELLS_FLAVOR, DataFlavor.stringFlavor};
        }

        public boolean isDataFlavorSupported(DataFlavor f) {
            return java.util.Arrays.asList(getTransferDataFlavors()).contains(f);
        }

        public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(f))
                throw new UnsupportedFlavorException(f);
            return f.equals(CELLS_FLAVOR) ? this : f.equals(DataFlavor.stringFlavor) ? text : ((AImage) ((Cell) cells.get(0)).value).getImage();
        }
    }

    private class CellTransferHandler extends TransferHandler {
        public int getSourceActions(JComponent c) {
            return COPY;
        }

        protected Transferable createTransferable(JComponent c) {
            return new CellSelection(model().getLinkArray(STable.this));
        }

        public boolean canImport(TransferSupport s) {
            // Drops accept only file lists, and only after initDND while isDNDEnabled is true.
            // Keyboard paste accepts any of the four flavors.
            if (s.isDrop())
                return isDNDEnabled && sysExec != null && s.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            return s.isDataFlavorSupported(CELLS_FLAVOR) || s.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
                || s.isDataFlavorSupported(DataFlavor.imageFlavor) || s.isDataFlavorSupported(DataFlavor.stringFlavor);
        }

        public boolean importData(TransferSupport s) {
            if (!canImport(s))
                return false;
            try {
                // The target is the table's current cell, replaced by the drop cell when the drop
                // lands on a valid one.
                Link at = model().getLink(STable.this);
                if (s.isDrop()) {
                    JTable.DropLocation d = (JTable.DropLocation) s.getDropLocation();
                    if (d.getRow() >= 0 && d.getColumn() >= 0)
                        at = new Link(d.getRow(), d.getColumn());
                }
                Transferable t = s.getTransferable();
                if (s.isDataFlavorSupported(CELLS_FLAVOR) && sysExec != null) {
                    CellSelection sel = (CellSelection) t.getTransferData(CELLS_FLAVOR);
                    if (sel.links.isEmpty())
                        return false;
                    // Every cell keeps its offset from the first copied link. Copying (1,1), (1,2)
                    // and (2,1) to (4,0) gives dRow 3 and dCol -1, so the cells land on (4,0),
                    // (4,1) and (5,0).
                    Link origin = (Link) sel.links.get(0);
                    ASysEnv env = sysExec.createEnv();
                    for (int i = 0; i < sel.links.size(); i++) {
                        Link l = (Link) sel.links.get(i);
                        int dRow = at.row - origin.row, dCol = at.col - origin.col;
                        pasteCell(env, new Link(l.row + dRow, l.col + dCol), (Cell) sel.cells.get(i), dRow, dCol);
                    }
                } else if (s.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && sysExec != null) {
                    loadFiles((List) t.getTransferData(DataFlavor.javaFileListFlavor), at);
                    // The loader thread handles recomputation, so this branch returns before
                    // startExec.
                    return true;
                } else if (s.isDataFlavorSupported(DataFlavor.imageFlavor) || s.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                    // An image is preferred over text. Any Image is redrawn into an ARGB
                    // BufferedImage so it can be wrapped as an AImage titled "Clipboard".
                    Object v = s.isDataFlavorSupported(DataFlavor.imageFlavor) ? t.getTransferData(DataFlavor.imageFlavor) : t.getTransferData(DataFlavor.stringFlavor);
                    if (v instanceof Image) {
                        Image img = (Image) v;
                        BufferedImage b = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
                        b.getGraphics().drawImage(img, 0, 0, null);
                        v = new AImage(b, "Clipboard");
                    }
                    Cell c = new Cell(v, v instanceof AImage ? "Clipboard" : null);
                    if (sysExec != null)
                        pasteCell(sysExec.createEnv(), at, c, 0, 0);
                    else
                        return false;
                } else
                    return false;
                // The executor is started once after all cells are pasted, rather than once per
                // cell.
                sysExec.startExec((Link) null);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            } finally {
                // Paste-as mode lasts for a single import, successful or not.
                pasteAsMode = false;
            }
        }
    }
}
