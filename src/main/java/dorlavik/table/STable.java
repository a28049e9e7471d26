package dorlavik.table;

public class STable extends javax.swing.JTable {
}
