/*
 * An empty icon that paints nothing: a 16x16 placeholder by default, or of a given size.
 */
package dorlavik.frame;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class SIconNull implements Icon {
    private final int width, height;

    public SIconNull() {
        this(16, 16);
    }

    public SIconNull(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    public int getIconWidth() {
        return width;
    }

    public int getIconHeight() {
        return height;
    }
}
