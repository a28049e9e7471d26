package dorlavik.table;

public interface ExecListener {
}
