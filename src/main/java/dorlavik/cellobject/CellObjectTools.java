package dorlavik.cellobject;

public class CellObjectTools {
}
