/*
 * Opening a table as a user does: the window shows the table's cells, and the licence check then
 * asks for a product key, which this build never accepts. The dialog is left open: closing it
 * ends the program.
 */
package dorlavik.frame;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import dorlavik.cell.Link;

public class SPanelTest {
    @Test
    public void openedTableShowsCellsAndAsksForAKey() throws Exception {
        System.setProperty("s7.library.path", "stubs/lib");
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        final File dir = Files.createTempDirectory("table").toFile();
        for (File f : new File("example/table").listFiles())
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        final SPanel[] panel = new SPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel[0] = new SPanel(dir.getPath());
                panel[0].setVisible(true);
            }
        });
        JDialog keyDialog = null;
        for (int i = 0; i < 200 && keyDialog == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Product key".equals(((JDialog) w).getTitle()))
                    keyDialog = (JDialog) w;
        }
        assertNotNull(keyDialog);
        assertTrue(keyDialog.isModal());
        assertEquals(3.0, panel[0].sModel1.getCell(new Link("B2")).value);
        assertEquals("a + b", panel[0].sModel1.getCell(new Link("C2")).getTitle());
    }
}
