/*
 * Address of a table cell in spreadsheet style: letters give the column (A = 0, Z = 25, AA = 26),
 * digits the row (1 = row 0). A trailing ':' makes a range from that cell to the end of its row,
 * used for array arguments and results ("B3:" = B3, C3, D3, ...).
 */
package dorlavik.cell;

public class Link {
    /** Zero-based row and column of the (first) cell. */
    public final int row, col;
    private final boolean range;

    public Link(String s) {
        String t = s.trim().toUpperCase();
        range = t.endsWith(":");
        if (range)
            t = t.substring(0, t.length() - 1);
        int i = 0, c = 0;
        while (i < t.length() && t.charAt(i) >= 'A' && t.charAt(i) <= 'Z')
            c = c * 26 + (t.charAt(i++) - 'A' + 1);
        if (i == 0 || i == t.length())
            throw new IllegalArgumentException("Bad cell link: " + s);
        try {
            row = Integer.parseInt(t.substring(i)) - 1;
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Bad cell link: " + s);
        }
        col = c - 1;
    }

    public Link(int row, int col) {
        this.row = row;
        this.col = col;
        this.range = false;
    }

    /** Column letters: 0 -> "A", 26 -> "AA". */
    public static String columnName(int col) {
        String s = "";
        for (int c = col + 1; c > 0; c = (c - 1) / 26)
            s = (char) ('A' + (c - 1) % 26) + s;
        return s;
    }

    /** The first cell of the link without the range mark, e.g. "B3". */
    public String single() {
        return columnName(col) + (row + 1);
    }

    /** Row and column, or null for a range. */
    public Link2D get2D() {
        return range ? null : new Link2D(row, col);
    }

    public boolean isRange() {
        return range;
    }

    /** True when the two links share a cell (a range covers its row from its column on). */
    public boolean intersects(Link l) {
        if (row != l.row)
            return false;
        return col == l.col || range && l.col >= col || l.range && col >= l.col;
    }

    public String toString() {
        return range ? single() + ':' : single();
    }

    public boolean equals(Object o) {
        return o instanceof Link && ((Link) o).row == row && ((Link) o).col == col && ((Link) o).range == range;
    }

    public int hashCode() {
        return row * 31 + col + (range ? 1000003 : 0);
    }

    public static class Link2D {
        public final int row, col;

        public Link2D(int row, int col) {
            this.row = row;
            this.col = col;
        }
    }
}
