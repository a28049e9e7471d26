/*
 * Dialog asking for the number of rows and columns of the table.
 */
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

    /** The entered size, or the given object itself when the dialog is cancelled. */
    public static Size inputSize(Component parent, Size size) {
        JSpinner rows = new JSpinner(new SpinnerNumberModel(size.row, 1, 10000, 1));
        JSpinner cols = new JSpinner(new SpinnerNumberModel(size.col, 1, 702, 1));
        JPanel panel = new JPanel(new GridLayout(2, 2, 6, 6));
        panel.add(new JLabel("Rows:"));
        panel.add(rows);
        panel.add(new JLabel("Columns:"));
        panel.add(cols);
        if (JOptionPane.showConfirmDialog(parent, panel, "Table size", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return size;
        return new Size(((Number) rows.getValue()).intValue(), ((Number) cols.getValue()).intValue());
    }
}
