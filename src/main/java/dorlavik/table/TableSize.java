package dorlavik.table;

public class TableSize {
}
