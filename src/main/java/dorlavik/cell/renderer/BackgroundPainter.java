/*
 * Paints the background of table cells (set per row, column or cell by an applet).
 */
package dorlavik.cell.renderer;

import java.awt.Component;
import java.awt.Graphics;

public interface BackgroundPainter {
    /** Paints the background of a cell of the given size; c is the component being painted. */
    public void paintBackground(Graphics g, Component c, int width, int height);
}
