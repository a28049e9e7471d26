/*
 * Table model of a panel: cells by link ("B3" -> Cell), the row and column counts, the
 * computation of the cells' procedures in dependency order, and loading and saving of the table
 * in <table folder>/cells.xml (images beside it as PNG files).
 */
package dorlavik.table;

import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Array;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import algart.ASysEnv;
import algart.ASysException;
import algart.ASysProc;
import algart.ASystem;
import algart.lib.AImage;
import algart.lib.ATools;
import algart.lib.HtmlPage;
import dorlavik.cell.Cell;
import dorlavik.cell.Error;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.frame.SConf;

/**
 * Cells are stored under their single-link string; table events always reach listeners on the
 * event thread, and exec runs are serialized by execLock.
 */
public class SModel extends AbstractTableModel {
    /** Version of the cells file this code writes; files of a newer version are not saved over. */
    public static final int VERSION = 1;
    public static final String CELLS_FILE = "cells.xml";
    /**
     * These wrapper types are saved under their simple class name and read back through the
     * matching java.lang valueOf(String); any other value is saved as a String.
     */
    private static final List SIMPLE_TYPES = Arrays.asList(new String[] {"Double", "Integer", "Long", "Float", "Short", "Byte", "Boolean"});

    /** Cleared to stop a running computation; a disabled model computes nothing. */
    public volatile boolean enabled = true;
    public final Objects objects = new Objects();

    /**
     * The map is concurrent so that the computing thread and the event thread can iterate it at
     * the same time; because null values are not allowed, putCell removes the entry instead of
     * storing null.
     */
    private final Map cells = new ConcurrentHashMap();
    /**
     * A new table starts with 10 rows and 6 columns.
     */
    private int rowCount = 10, colCount = 6;
    /**
     * Source of modification stamps, each one larger than the last; loadCells raises it to the
     * largest stamp in the file, so new stamps are always newer than loaded ones.
     */
    private long modification;
    private final List execListeners = new ArrayList();
    /**
     * Held for the whole of exec, so only one computation runs at a time on this model.
     */
    private final Object execLock = new Object();
    /**
     * A cached list of producer pairs, rebuilt on demand; null means out of date, and putCell and
     * removeResLinkedTo reset it.
     */
    private List resInfo;
    private SConf sConf;
    /**
     * The version attribute of the loaded file, 0 when it is missing or no file was loaded.
     */
    private int fileVersion;
    /**
     * versionWarned limits the newer-version warning to once per model.
     */
    private boolean versionWarned, disposed;

    public void setSConf(SConf sConf) {
        this.sConf = sConf;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return colCount;
    }

    public String getColumnName(int col) {
        return Link.columnName(col);
    }

    /** The Cell at the position (or null); the renderer draws it. */
    public Object getValueAt(int row, int col) {
        // Positions with no cell give null.
        return cells.get(new Link(row, col).single());
    }

    public void setRowCount(int n) {
        int old = rowCount;
        rowCount = n;
        // Growing from 10 to 12 rows fires an INSERT for rows 10 to 11, shrinking to 8 fires a
        // DELETE for rows 8 to 9, and an equal count fires nothing.
        if (n > old)
            fire(new TableModelEvent(this, old, n - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
        else if (n < old)
            fire(new TableModelEvent(this, n, old - 1, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
    }

    public void setColumnCount(int n) {
        colCount = n;
        // A HEADER_ROW event is a structure change, so a JTable can rebuild its columns and resize
        // them.
        fire(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
    }

    /** Sets both counts, never hiding a cell that holds something. */
    public void setRowColCount(int rows, int cols) {
        Link.Link2D max = getMaxLink2D();
        // A request of 0 or less becomes 1, and a cell at row index 6 forces at least 7 rows even
        // when 3 are requested.
        setRowCount(Math.max(Math.max(rows, 1), max.row + 1));
        setColumnCount(Math.max(Math.max(cols, 1), max.col + 1));
    }

    /** Largest row and largest column holding a cell; -1, -1 for an empty table. */
    public Link.Link2D getMaxLink2D() {
        // Every key is parsed back into a Link, so the cost grows with the number of cells.
        int r = -1, c = -1;
        for (Iterator i = cells.keySet().iterator(); i.hasNext();) {
            Link l = new Link((String) i.next());
            r = Math.max(r, l.row);
            c = Math.max(c, l.col);
        }
        return new Link.Link2D(r, c);
    }

    public Cell getCell(Link link) {
        return link == null ? null : (Cell) cells.get(link.single());
    }

    /** The cell of a single link, or the cells of a range up to the last one present in its row. */
    public Cell[] getCells(Link link) {
        if (!link.isRange())
            return new Cell[] {getCell(link)};
        // Starting at col - 1 makes the result empty when the row has no cell at or right of the
        // range start; cells at columns 1 and 4 with a range starting at column 2 give three
        // entries, for columns 2, 3 and 4, with column 3 null.
        int last = link.col - 1;
        for (Iterator i = cells.keySet().iterator(); i.hasNext();) {
            Link l = new Link((String) i.next());
            if (l.row == link.row)
                last = Math.max(last, l.col);
        }
        Cell[] result = new Cell[last - link.col + 1];
        for (int k = 0; k < result.length; k++)
            result[k] = getCell(new Link(link.row, link.col + k));
        return result;
    }

    /** Stores (or with null removes) the cell, growing the table to hold it. */
    public void putCell(Link link, Cell cell) {
        // Negative positions are ignored without any event.
        if (link.row < 0 || link.col < 0)
            return;
        if (cell == null)
            cells.remove(link.single());
        else
            cells.put(link.single(), cell);
        // Any put can change which cells produce results, so the producer cache is dropped.
        resInfo = null;
        // The table only grows here; removing a cell never shrinks it.
        if (link.row >= rowCount)
            setRowCount(link.row + 1);
        if (link.col >= colCount)
            setColumnCount(link.col + 1);
        fireCellUpdated(link);
    }

    public void fireCellUpdated(Link link) {
        fire(new TableModelEvent(this, link.row, link.row, link.col));
    }

    /** Table events always reach the listeners on the event thread. */
    private void fire(final TableModelEvent e) {
        // An event fired from the computing thread is delivered later, so a listener may see the
        // model in a newer state than the event describes.
        if (SwingUtilities.isEventDispatchThread())
            fireTableChanged(e);
        else
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fireTableChanged(e);
                }
            });
    }

    public synchronized long getModificationNext() {
        // The counter is incremented before it is returned, so the first stamp is 1 and a lastExec
        // of 0 can mean never run.
        return ++modification;
    }

    /** The focused (anchor) cell of the table. */
    public Link getLink(STable table) {
        // With no selection the anchor is -1, which is clamped to 0, so the first cell is
        // returned.
        return new Link(Math.max(0, table.getSelectionModel().getAnchorSelectionIndex()),
            Math.max(0, table.getColumnModel().getSelectionModel().getAnchorSelectionIndex()));
    }

    /** All selected cells, or the focused one when nothing is selected. */
    public Link[] getLinkArray(STable table) {
        List result = new ArrayList();
        // The cross product of selected rows and columns is filtered by isCellSelected, so a
        // selection that is not a rectangle gives only its own cells.
        int[] rows = table.getSelectedRows(), cols = table.getSelectedColumns();
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < cols.length; c++)
                if (table.isCellSelected(rows[r], cols[c]))
                    result.add(new Link(rows[r], cols[c]));
        if (result.isEmpty())
            result.add(getLink(table));
        return (Link[]) result.toArray(new Link[result.size()]);
    }

    public void addExecListener(ExecListener l) {
        execListeners.add(l);
    }

    /** Links of all cells (or of the cells with a procedure), by row, then column. */
    private List sortedLinks(boolean procsOnly) {
        List result = new ArrayList();
        for (Iterator i = cells.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            if (!procsOnly || ((Cell) e.getValue()).proc != null)
                result.add(new Link((String) e.getKey()));
        }
        // Cells are ordered by row, then column, so independent procedures run in reading order.
        Collections.sort(result, new Comparator() {
            public int compare(Object a, Object b) {
                Link x = (Link) a, y = (Link) b;
                return x.row != y.row ? x.row - y.row : x.col - y.col;
            }
        });
        return result;
    }

    /** Pairs {result link, link of the producing cell}, cached until invalidateResInfo. */
    private synchronized List resInfo() {
        if (resInfo == null) {
            List info = new ArrayList();
            for (Iterator i = sortedLinks(true).iterator(); i.hasNext();) {
                Link l = (Link) i.next();
                Cell c = getCell(l);
                // One pair is added for each result with a link: a procedure in A1 that writes B1
                // gives {B1, A1}.
                for (Iterator r = c == null || c.proc == null ? Collections.EMPTY_LIST.iterator() : c.proc.resList.iterator(); r.hasNext();) {
                    Proc.Res res = (Proc.Res) r.next();
                    if (res.link != null)
                        info.add(new Link[] {res.link, l});
                }
            }
            resInfo = info;
        }
        return resInfo;
    }

    public synchronized void invalidateResInfo() {
        resInfo = null;
    }

    /** Drops the results of other cells' procedures that are written into the link. */
    public void removeResLinkedTo(Link link) {
        for (Iterator i = cells.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            Proc p = ((Cell) e.getValue()).proc;
            // The cell at link itself is skipped, so its own results stay; the others lose, in
            // place, every result whose link overlaps link.
            if (p == null || e.getKey().equals(link.single()))
                continue;
            for (Iterator r = p.resList.iterator(); r.hasNext();) {
                Link l = ((Proc.Res) r.next()).link;
                if (l != null && l.intersects(link))
                    r.remove();
            }
        }
        invalidateResInfo();
    }

    public void exec(ASysEnv env) {
        exec(env, null);
    }

    /**
     * Runs the procedures that are out of date (edited, never run, or with an input newer than
     * their last run), each after the procedures producing its inputs. With a link, only that
     * cell's procedure and what it needs are considered.
     */
    public void exec(ASysEnv env, Link link) {
        synchronized (execLock) {
            for (int i = 0; i < execListeners.size(); i++)
                ((ExecListener) execListeners.get(i)).execBegin(this);
            // Status messages are keyed by the table folder, which is what status listeners of
            // this table subscribe to.
            String key = env.getEnvString("/local/folder");
            try {
                List order = new ArrayList();
                HashSet seen = new HashSet();
                // visit builds an order in which producers come before consumers; the shared seen
                // set keeps each cell in it once and also ends cycles, where the visiting order
                // decides which runs first.
                for (Iterator i = (link == null ? sortedLinks(true) : Collections.singletonList(link)).iterator(); i.hasNext();)
                    visit((Link) i.next(), order, seen);
                // Both flags are checked before each procedure, so clearing enabled or calling
                // dispose stops the run after the current procedure ends.
                for (Iterator i = order.iterator(); i.hasNext() && enabled && !disposed;) {
                    // An interrupt while suspended lands in the catch below, which leaves the
                    // model disabled.
                    ASystem.waitIfSuspended();
                    Link l = (Link) i.next();
                    Cell c = getCell(l);
                    // needsRun is evaluated only when the cell's turn comes, so new results from a
                    // producer earlier in this pass make its consumers run in the same pass.
                    if (c != null && c.proc != null && c.proc.enabled && needsRun(c.proc)) {
                        ATools.setSystemStatus(key, "Running " + l + " " + c.proc.name);
                        run(env, l, c);
                    }
                }
            } catch (InterruptedException ex) {
                enabled = false;
            } finally {
                // The status is cleared after a normal end and reads "Stopped" when the run was
                // halted.
                ATools.setSystemStatus(key, enabled ? "" : "Stopped");
                for (int i = 0; i < execListeners.size(); i++)
                    ((ExecListener) execListeners.get(i)).execEnd(this);
            }
        }
    }

    /** Adds the cell's procedure to the order after the procedures producing its linked inputs. */
    private void visit(Link l, List order, HashSet seen) {
        Cell c = getCell(l);
        // seen.add returns false for a cell already visited, which prevents repeats and endless
        // recursion.
        if (!seen.add(l.single()) || c == null || c.proc == null)
            return;
        for (Iterator i = new ArrayList(c.proc.argList).iterator(); i.hasNext();) {
            Object v = ((Proc.Arg) i.next()).value;
            if (v instanceof Link)
                for (Iterator r = resInfo().iterator(); r.hasNext();) {
                    Link[] info = (Link[]) r.next();
                    // Each producer whose result overlaps this argument is visited first; the
                    // cell's own results are skipped, so a cell that reads its own output does not
                    // depend on itself. An argument B1 filled by A1's result puts A1 before the
                    // reading cell.
                    if (info[0].intersects((Link) v) && !info[1].equals(l))
                        visit(info[1], order, seen);
                }
        }
        // The cell is appended only after all its producers, so the order lists dependencies
        // first.
        order.add(l);
    }

    private boolean needsRun(Proc p) {
        if (p.isUpdated || p.lastExec == 0)
            return true;
        for (Iterator i = p.argList.iterator(); i.hasNext();) {
            Object v = ((Proc.Arg) i.next()).value;
            if (v instanceof Link) {
                // A procedure runs when any input cell has a stamp newer than its last run:
                // lastExec 40 and an input stamped 42 give true.
                Cell[] in = getCells((Link) v);
                for (int k = 0; k < in.length; k++)
                    if (in[k] != null && in[k].modification > p.lastExec)
                        return true;
            }
        }
        return false;
    }

    /** Runs one procedure and stores its results (or the Error) in the result cells. */
    private void run(ASysEnv env, Link l, Cell c) {
        Proc p = c.proc;
        Object error = null;
        ASysProc proc = null;
        try {
            proc = env.newProcedure(p.name);
            if (proc == null)
                throw new ASysException("Unknown function " + p.name);
            for (Iterator i = p.getArgs(this).iterator(); i.hasNext() && error == null;) {
                Proc.Arg a = (Proc.Arg) i.next();
                // An Error among the argument values stops setting arguments and becomes the value
                // of every result.
                if (a.value instanceof Error)
                    error = a.value;
                else
                    proc.setArg(a.name, a.value);
            }
            if (error == null) {
                // The procedure is told which cell it runs in, as the cell's single-link string.
                proc.setEnvString("/runtime/currentNode", l.single());
                proc.exec();
            }
        } catch (ASysException ex) {
            error = new Error(ex);
        } catch (Throwable t) {
            // Any other throwable is wrapped as well, so a failing procedure never ends the whole
            // exec loop.
            error = new Error(new ASysException(t));
        }
        // A single stamp is used for all results of this run and for lastExec; with m = 57, the
        // results carry 57, a consumer last run at 50 sees 57 > 50 and runs, and this procedure
        // does not see its own results as newer.
        long m = getModificationNext();
        for (Iterator i = new ArrayList(p.resList).iterator(); i.hasNext();) {
            Proc.Res r = (Proc.Res) i.next();
            Object v = error;
            if (v == null)
                try {
                    // This runs only when no error occurred, so proc is set here; a failure to
                    // read one result becomes an Error in that result alone.
                    v = proc.getResObject(r.name);
                } catch (Throwable t) {
                    v = new Error(new ASysException(t));
                }
            putResult(r, v, m);
        }
        p.lastExec = m;
        p.isUpdated = false;
    }

    /** A range result spreads an array over the row from its first cell on. */
    private void putResult(Proc.Res r, Object v, long m) {
        if (!r.link.isRange()) {
            setResValue(r.link, v, m);
            return;
        }
        // null spreads over no cells, an array over as many cells as it has elements, and any
        // other value over a single cell.
        int n = v == null ? 0 : v.getClass().isArray() ? Array.getLength(v) : 1;
        for (int k = 0; k < n; k++)
            setResValue(new Link(r.link.row, r.link.col + k), n == 1 && !v.getClass().isArray() ? v : Array.get(v, k), m);
        // Cells left over from a longer earlier result are removed, unless they hold a procedure:
        // a count that drops from 5 to 3 clears the cells at offsets 3 and 4.
        for (int k = n; k < r.count; k++) {
            Link l = new Link(r.link.row, r.link.col + k);
            Cell c = getCell(l);
            if (c != null && c.proc == null)
                putCell(l, null);
        }
        // The new length is kept in the result so the next run and the saved file know how far it
        // reached.
        r.count = n;
    }

    private void setResValue(Link link, Object v, long m) {
        Cell c = getCell(link);
        // A new cell goes through putCell, which grows the table and drops the producer cache; an
        // existing cell is changed in place and only an update event is fired.
        if (c == null) {
            c = new Cell(v);
            c.modification = m;
            putCell(link, c);
        } else {
            c.value = v;
            c.modification = m;
            fireCellUpdated(link);
        }
    }

    /** False (with a warning) when the cells file comes from a newer version and must not be saved over. */
    public boolean testVersion() {
        // A table that was never loaded has version 0 and can always be saved.
        if (fileVersion <= VERSION)
            return true;
        // The dialog is shown once and never when headless, but every call after that still
        // returns false.
        if (!versionWarned && !GraphicsEnvironment.isHeadless()) {
            versionWarned = true;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(null, "This table was saved by a newer version (" + fileVersion
                        + ") and cannot be saved by this one.", "SIMAGIS", JOptionPane.WARNING_MESSAGE);
                }
            });
        }
        return false;
    }

    /** Stops computing for good; the objects are released by objects.unlink() and dispose(). */
    public void dispose() {
        enabled = false;
        disposed = true;
    }

    /** Reads <env's /local/folder>/cells.xml; a missing file leaves an empty table. */
    public void loadCells(ASysEnv env, final STable table) throws Exception {
        File dir = new File(env.getEnvString("/local/folder"));
        File file = new File(dir, CELLS_FILE);
        if (!file.exists())
            return;
        final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        // A missing or unreadable version attribute counts as 0.
        fileVersion = (int) attr(root, "version", 0);
        long maxMod = 0;
        // getElementsByTagName finds cell elements at any depth, in document order.
        NodeList list = root.getElementsByTagName("cell");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String key = new Link(e.getAttribute("link")).single();
            Cell c = new Cell();
            if (e.hasAttribute("title"))
                c.setTitle(e.getAttribute("title"));
            c.modification = attr(e, "modification", 0);
            // Whether the title is protected comes from the configuration, looked up by the cell's
            // key.
            c.titleProtected = sConf != null && sConf.isCellObjectProtected(key);
            Element v = child(e, "value");
            if (v != null)
                c.value = readValue(v, dir, env);
            Element p = child(e, "proc");
            if (p != null) {
                c.proc = new Proc(p.getAttribute("name"));
                // A procedure is enabled unless the attribute is exactly "false", and marked as
                // updated only when it is exactly "true".
                c.proc.enabled = !"false".equals(p.getAttribute("enabled"));
                c.proc.isUpdated = "true".equals(p.getAttribute("updated"));
                c.proc.lastExec = attr(p, "exec", 0);
                maxMod = Math.max(maxMod, c.proc.lastExec);
                NodeList args = p.getElementsByTagName("arg");
                for (int k = 0; k < args.getLength(); k++) {
                    Element a = (Element) args.item(k);
                    c.proc.argList.add(new Proc.Arg(a.getAttribute("name"),
                        a.hasAttribute("link") ? new Link(a.getAttribute("link")) : readValue(a, dir, env)));
                }
                NodeList res = p.getElementsByTagName("res");
                for (int k = 0; k < res.getLength(); k++) {
                    Element r = (Element) res.item(k);
                    Proc.Res pr = new Proc.Res(r.getAttribute("name"), new Link(r.getAttribute("link")));
                    pr.count = (int) attr(r, "count", 0);
                    c.proc.resList.add(pr);
                }
            }
            maxMod = Math.max(maxMod, c.modification);
            // Cells are put straight into the map, with no events and without growing the counts;
            // the counts and the events follow after the loop.
            cells.put(key, c);
        }
        synchronized (this) {
            // Raising the counter to the largest loaded stamp makes every new stamp newer than
            // anything in the file.
            modification = Math.max(modification, maxMod);
        }
        resInfo = null;
        Link.Link2D max = getMaxLink2D();
        // The saved counts are kept but grown to fit the cells: rows="5" with a cell at row index
        // 8 gives 9 rows.
        rowCount = Math.max((int) attr(root, "rows", rowCount), max.row + 1);
        colCount = Math.max((int) attr(root, "cols", colCount), max.col + 1);
        fire(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
        // The loaded cells are reported too, so listeners that watch a cell see its first value.
        fire(new TableModelEvent(this));
        // The geometry is applied later on the event thread, after the structure change queued
        // above has made the table rebuild its columns, so the widths are not reset.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (root.hasAttribute("row-height"))
                    table.setRowHeight((int) attr(root, "row-height", 120));
                if (root.hasAttribute("col-width"))
                    table.setDefaultCellWidth((int) attr(root, "col-width", 75));
                NodeList l = root.getElementsByTagName("col");
                for (int i = 0; i < l.getLength(); i++) {
                    int index = (int) attr((Element) l.item(i), "index", -1);
                    // Indexes outside the current table are skipped.
                    if (index >= 0 && index < table.getColumnCount())
                        table.getColumnModel().getColumn(index).setPreferredWidth((int) attr((Element) l.item(i), "width", 75));
                }
                l = root.getElementsByTagName("row");
                for (int i = 0; i < l.getLength(); i++) {
                    int index = (int) attr((Element) l.item(i), "index", -1);
                    if (index >= 0 && index < table.getRowCount())
                        table.setRowHeight(index, (int) attr((Element) l.item(i), "height", 120));
                }
            }
        });
    }

    /**
     * Writes saveDir/cells.xml with the table geometry and every cell (only the selected ones when
     * selectedOnly); image values go to cell-<link>.png files, whose names (and those of page
     * directories) are added to resourceNames. Old cell images no longer used are deleted.
     */
    public void saveCells(ASysEnv env, STable table, boolean selectedOnly, HashSet resourceNames, File saveDir) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("cells"));
        root.setAttribute("version", "" + VERSION);
        root.setAttribute("rows", "" + rowCount);
        root.setAttribute("cols", "" + colCount);
        root.setAttribute("row-height", "" + table.getRowHeight());
        root.setAttribute("col-width", "" + table.defaultCellWidth);
        for (int i = 0; i < table.getColumnCount(); i++) {
            int w = table.getColumnModel().getColumn(i).getPreferredWidth();
            // Only columns whose width differs from the default are written, and likewise only
            // rows whose height differs from the default row height.
            if (w != table.defaultCellWidth) {
                Element e = add(root, "col");
                e.setAttribute("index", "" + i);
                e.setAttribute("width", "" + w);
            }
        }
        for (int i = 0; i < table.getRowCount(); i++)
            if (table.getRowHeight(i) != table.getRowHeight()) {
                Element e = add(root, "row");
                e.setAttribute("index", "" + i);
                e.setAttribute("height", "" + table.getRowHeight(i));
            }
        // With selectedOnly, cells are kept when they match a selected link by Link equality; the
        // focused cell counts when nothing is selected.
        List selected = selectedOnly ? Arrays.asList(getLinkArray(table)) : null;
        for (Iterator i = sortedLinks(false).iterator(); i.hasNext();) {
            Link l = (Link) i.next();
            Cell c = getCell(l);
            if (c == null || selected != null && !selected.contains(l))
                continue;
            Element e = add(root, "cell");
            e.setAttribute("link", l.single());
            if (c.getTitle() != null)
                e.setAttribute("title", c.getTitle());
            e.setAttribute("modification", "" + c.modification);
            if (c.value != null)
                writeValue(add(e, "value"), c.value, saveDir, l.single(), resourceNames);
            if (c.proc != null) {
                Element p = add(e, "proc");
                p.setAttribute("name", c.proc.name);
                p.setAttribute("enabled", "" + c.proc.enabled);
                p.setAttribute("updated", "" + c.proc.isUpdated);
                p.setAttribute("exec", "" + c.proc.lastExec);
                for (Iterator k = c.proc.argList.iterator(); k.hasNext();) {
                    Proc.Arg arg = (Proc.Arg) k.next();
                    Element a = add(p, "arg");
                    a.setAttribute("name", arg.name);
                    if (arg.value instanceof Link)
                        a.setAttribute("link", arg.value.toString());
                    else if (arg.value != null)
                        writeValue(a, arg.value, saveDir, l.single() + "-" + arg.name, resourceNames);
                }
                for (Iterator k = c.proc.resList.iterator(); k.hasNext();) {
                    Proc.Res res = (Proc.Res) k.next();
                    Element r = add(p, "res");
                    r.setAttribute("name", res.name);
                    r.setAttribute("link", res.link.toString());
                    r.setAttribute("count", "" + res.count);
                }
            }
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        // Any earlier cells.xml in saveDir is overwritten.
        t.transform(new DOMSource(doc), new StreamResult(new File(saveDir, CELLS_FILE)));
        File[] old = saveDir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            String name = old[i].getName();
            // Every cell-*.png not named in resourceNames is deleted, whether this save or the
            // caller added the name.
            if (name.startsWith("cell-") && name.endsWith(".png") && !resourceNames.contains(name))
                old[i].delete();
        }
    }

    private static Element add(Element parent, String tag) {
        return (Element) parent.appendChild(parent.getOwnerDocument().createElement(tag));
    }

    private static Element child(Element parent, String tag) {
        // Only direct children are searched, and the first one matching is returned.
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(tag))
                return (Element) n;
        return null;
    }

    private static long attr(Element e, String name, long def) {
        try {
            // A missing attribute reads as the empty string and fails to parse, which returns def;
            // " 12 " parses as 12 after trimming.
            return Long.parseLong(e.getAttribute(name).trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    /** Stores a value as type attribute and text (or file attribute for images and pages). */
    private static void writeValue(Element e, Object v, File dir, String base, HashSet names) throws Exception {
        // Number and Boolean values take their class name; any of those not in SIMPLE_TYPES, such
        // as BigDecimal, is saved as a String.
        String type = v instanceof Number || v instanceof Boolean ? v.getClass().getSimpleName() : "String";
        if (!SIMPLE_TYPES.contains(type))
            type = "String";
        String text = v.toString();
        if (v instanceof AImage) {
            type = "AImage";
            text = "";
            String f = "cell-" + base + ".png";
            BufferedImage img = ((AImage) v).getImage();
            // ImageIO.write returns false when no PNG writer accepts the image type; the image is
            // then drawn into an ARGB copy and written again.
            if (!ImageIO.write(img, "png", new File(dir, f))) {
                BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
                rgb.getGraphics().drawImage(img, 0, 0, null);
                ImageIO.write(rgb, "png", new File(dir, f));
            }
            e.setAttribute("file", f);
            if (((AImage) v).getTitle() != null)
                e.setAttribute("title", ((AImage) v).getTitle());
            // Recording the name keeps the image file from the cleanup at the end of saveCells.
            names.add(f);
        } else if (v instanceof HtmlPage) {
            type = "HtmlPage";
            text = "";
            // Only the name of the page folder is saved, and readValue resolves it against the
            // table folder.
            e.setAttribute("file", ((HtmlPage) v).getDirectory().getName());
            names.add(((HtmlPage) v).getDirectory().getName());
        } else if (v instanceof Error) {
            type = "Error";
            // The first seven characters, the length of "Error: ", are cut off, and readValue
            // builds a new Error from the rest.
            text = text.substring("Error: ".length());
        }
        e.setAttribute("type", type);
        e.appendChild(e.getOwnerDocument().createTextNode(text));
    }

    private static Object readValue(Element e, File dir, ASysEnv env) {
        String type = e.getAttribute("type"), text = e.getTextContent();
        try {
            if (type.equals("AImage")) {
                BufferedImage img = ImageIO.read(new File(dir, e.getAttribute("file")));
                // An image file that cannot be decoded gives a null value.
                return img == null ? null : new AImage(img, e.hasAttribute("title") ? e.getAttribute("title") : null);
            }
            if (type.equals("HtmlPage"))
                return env.linkObject("HtmlPage", "file:" + new File(dir, e.getAttribute("file")).getAbsolutePath(), false);
            if (type.equals("Error"))
                return new Error(new ASysException(text));
            if (SIMPLE_TYPES.contains(type))
                return Class.forName("java.lang." + type).getMethod("valueOf", new Class[] {String.class}).invoke(null, new Object[] {text.trim()});
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        // The type "String", or any unknown type, gives the raw text, untrimmed.
        return text;
    }

    /**
     * The objects held by the cells: a remembered state to tell whether the table changed since it
     * was loaded or saved, and release of page objects when the table closes.
     */
    public class Objects {
        /**
         * null means no state has been remembered yet, which equalsProtectedState treats as
         * unchanged.
         */
        private Map state;
        /**
         * An identity set holds each page object once, however its equals is defined.
         */
        private final Set pages = Collections.newSetFromMap(new IdentityHashMap());

        /** Remembers the cells' values, titles and procedures as the saved state. */
        public void protect() {
            state = snapshot();
        }

        /** True when nothing changed since the last protect(). */
        public boolean equalsProtectedState() {
            return state == null || state.equals(snapshot());
        }

        private Map snapshot() {
            Map m = new HashMap();
            for (Iterator i = cells.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                Cell c = (Cell) e.getValue();
                if (c.value instanceof HtmlPage)
                    pages.add(c.value);
                // Values are compared by identity hash code, so replacing a value with an equal
                // new object counts as a change while a change inside the same object does not;
                // procedures are compared by their toString.
                m.put(e.getKey(), System.identityHashCode(c.value) + " " + c.modification + " " + c.getTitle() + " " + c.proc);
            }
            return m;
        }

        /** Detaches the page objects from their resources. */
        public void unlink() {
            // The snapshot is taken only to collect the pages present now.
            snapshot();
            for (Iterator i = pages.iterator(); i.hasNext();)
                ((HtmlPage) i.next()).unlinkFromResourceLocator();
        }

        /** Releases the page objects. */
        public void dispose() {
            snapshot();
            for (Iterator i = pages.iterator(); i.hasNext();)
                ((HtmlPage) i.next()).dispose();
            // The set is cleared so that a second dispose does not dispose the same pages again.
            pages.clear();
        }
    }
}
