package dorlavik.cell.renderer;

public class CellComponent {
}
