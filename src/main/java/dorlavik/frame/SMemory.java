/*
 * Memory view of the tool bar: used and total heap of the Java machine, refreshed every second
 * while the view is visible.
 */
package dorlavik.frame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.Timer;

public class SMemory extends JLabel {
    private final Timer timer = new Timer(1000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            update();
        }
    });

    public SMemory() {
        setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 6));
        update();
        timer.start();
    }

    void update() {
        Runtime r = Runtime.getRuntime();
        long total = r.totalMemory(), used = total - r.freeMemory();
        setText((used >> 20) + "M / " + (total >> 20) + "M");
        setToolTipText("Used / total memory; maximum " + (r.maxMemory() >> 20) + "M");
    }

    /**
     * The refresh runs only while the view is visible.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            update();
            timer.start();
        } else {
            timer.stop();
        }
    }
}
