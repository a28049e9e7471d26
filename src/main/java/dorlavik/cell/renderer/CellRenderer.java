package dorlavik.cell.renderer;

public class CellRenderer {
}
