package dorlavik.cell.renderer;

public class TableCellRenderer implements javax.swing.table.TableCellRenderer {
}
