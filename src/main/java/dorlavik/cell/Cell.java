package dorlavik.cell;

public class Cell {
}
