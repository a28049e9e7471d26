package dorlavik.table;

public class SModel extends javax.swing.table.AbstractTableModel {
}
