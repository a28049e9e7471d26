/*
 * Checks that Link reads a cell name into a zero-based row and column, prints it back in upper
 * case, treats an open range, and rejects text without a column, without a row, or with extra
 * characters.
 */
package dorlavik.cell;

import static org.junit.Assert.*;

import org.junit.Test;

public class LinkTest {
    @Test
    public void parsesCellsAndRows() {
        // Columns count in base 26 from A = 1, so AB = 1 * 26 + 2 = 28, kept zero-based as 27; row
        // 12 likewise becomes 11.
        Link l = new Link("ab12");
        assertEquals(11, l.row);
        assertEquals(27, l.col);
        assertEquals("AB12", l.single());
        // The assertions below show that "B3:" covers row 3 from column B rightward: E3 lies in
        // it, A3 is left of B, and B4 is on another row.
        Link range = new Link("B3:");
        assertTrue(range.isRange());
        assertNull(range.get2D());
        assertTrue(range.intersects(new Link("E3")));
        assertFalse(range.intersects(new Link("A3")));
        assertFalse(range.intersects(new Link("B4")));
    }

    @Test
    public void rejectsBadLinks() {
        for (String s : new String[] {"12", "B", "B3x", ""})
            try {
                new Link(s);
                fail(s);
            } catch (IllegalArgumentException expected) {
            }
    }
}
