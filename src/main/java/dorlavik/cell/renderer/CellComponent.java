/*
 * Background settings of a table row, column or cell: a background colour (setBackground) and an
 * optional BackgroundPainter, both used by the cell renderer.
 */
package dorlavik.cell.renderer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;

public class CellComponent extends JComponent {
    private BackgroundPainter backgroundPainter;

    public void setBackgroundPainter(BackgroundPainter backgroundPainter) {
        this.backgroundPainter = backgroundPainter;
    }

    /** Fills with the colour, if one was set, then runs the painter, if any. */
    public void paintCellBackground(Graphics g, Component c, int width, int height) {
        if (isBackgroundSet()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, width, height);
        }
        if (backgroundPainter != null)
            backgroundPainter.paintBackground(g, c, width, height);
    }
}
