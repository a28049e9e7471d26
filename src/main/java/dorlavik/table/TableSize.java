/* Asks the user for the table's row and column counts. */
package dorlavik.table;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class TableSize {
    public static class Size {
        public final int row, col;

        public Size(int row, int col) {
            this.row = row;
            this.col = col;
        }
    }

    /** The new size, or the given object itself when the user cancels or changes nothing. */
    public static Size inputSize(Component owner, Size size) {
        JSpinner rows = new JSpinner(new SpinnerNumberModel(size.row, 1, 10000, 1));
        JSpinner cols = new JSpinner(new SpinnerNumberModel(size.col, 1, 1000, 1));
        JPanel p = new JPanel(new GridLayout(2, 2));
        p.add(new JLabel("Rows")); p.add(rows);
        p.add(new JLabel("Columns")); p.add(cols);
        if (JOptionPane.showConfirmDialog(owner, p, "Table size", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return size;
        int r = ((Number) rows.getValue()).intValue(), c = ((Number) cols.getValue()).intValue();
        return r == size.row && c == size.col ? size : new Size(r, c);
    }
}
