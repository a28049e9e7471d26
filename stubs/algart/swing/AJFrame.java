/* Replacement for the maker's algart swing library: the program's frame base. */
package algart.swing;

import javax.swing.JFrame;

public class AJFrame extends JFrame {
    public AJFrame() {
    }
}
