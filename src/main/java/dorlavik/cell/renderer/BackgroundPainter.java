package dorlavik.cell.renderer;

public interface BackgroundPainter {
}
