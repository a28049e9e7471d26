/*
 * Renderer of the table: draws each Cell with a CellRenderer, using the background settings kept
 * per column, per row and per cell (applied in that order, so a cell's own setting wins).
 */
package dorlavik.cell.renderer;

import java.awt.Component;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JTable;

import algart.ASysEnv;
import dorlavik.cell.Cell;
import dorlavik.cell.Link;
import dorlavik.table.STable;

public class TableCellRenderer implements javax.swing.table.TableCellRenderer {
    private final CellRenderer renderer = new CellRenderer();
    private final Map rows = new ConcurrentHashMap(), cols = new ConcurrentHashMap(), cells = new ConcurrentHashMap();

    /** The environment is not needed for drawing; the signature matches the panel's call. */
    public TableCellRenderer(ASysEnv env) {
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
        boolean hasFocus, int row, int col) {
        boolean chosen = table instanceof STable && ((STable) table).isLinkChooserMode()
            && ((STable) table).linkChooserSelectedRow == row && ((STable) table).linkChooserSelectedCol == col;
        renderer.set(table, (Cell) value, new Link(row, col), isSelected, hasFocus, chosen, new CellComponent[] {
            getColCellComponent(col), getRowCellComponent(row), getRowColCellComponent(row, col)});
        return renderer;
    }

    public CellComponent getRowCellComponent(int row) {
        return (CellComponent) rows.get(Integer.valueOf(row));
    }

    public void putRowCellComponent(int row, CellComponent c) {
        rows.put(Integer.valueOf(row), c);
    }

    public CellComponent getColCellComponent(int col) {
        return (CellComponent) cols.get(Integer.valueOf(col));
    }

    public void putColCellComponent(int col, CellComponent c) {
        cols.put(Integer.valueOf(col), c);
    }

    public CellComponent getRowColCellComponent(int row, int col) {
        return (CellComponent) cells.get(new Link(row, col).single());
    }

    public void putRowColCellComponent(int row, int col, CellComponent c) {
        cells.put(new Link(row, col).single(), c);
    }
}
