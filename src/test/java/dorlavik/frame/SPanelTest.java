/*
 * Opening a table as a user does: the window shows the table's cells, and the licence check then
 * asks for a product key, which this build never accepts. The dialogs are left open: closing one
 * ends the program. The jobs behind the dialog are driven by code.
 */
package dorlavik.frame;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

import dorlavik.arg.ArgLinkComponent;
import dorlavik.cell.Link;

public class SPanelTest {
    @Test
    public void openedTableShowsCellsAndAsksForAKey() throws Exception {
        SPanel panel = open(null, "");
        assertEquals(3.0, panel.sModel1.getCell(new Link("B2")).value);
        assertEquals("a + b", panel.sModel1.getCell(new Link("C2")).getTitle());
    }

    /** After a link is picked and the chooser is left, a click on the picked cell selects it. */
    @Test
    public void pickedCellCanBeSelectedAfterTheChooser() throws Exception {
        final SPanel panel = open(null, "");
        SwingUtilities.invokeAndWait(() -> panel.sTable1.changeSelection(1, 2, false, false));
        // The arguments of C2 are built by a thread of their own.
        final ArgLinkComponent[] argA = new ArgLinkComponent[1];
        for (int i = 0; i < 100 && argA[0] == null; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> argA[0] = find(panel, ArgLinkComponent.class, c -> c.argName.equals("a")));
        }
        SwingUtilities.invokeAndWait(() -> {
            argA[0].doClick();
            panel.sTable1.changeSelection(1, 0, false, false);
            argA[0].doClick();
            assertEquals("C2", panel.jLabelLink.getText());
            panel.sTable1.changeSelection(1, 0, false, false);
            assertEquals("A2", panel.jLabelLink.getText());
        });
    }

    /**
     * A wrong applet class is skipped and the table still opens, with its linked tool panel; an
     * applet from another package writes a cell through its context, which reports the table
     * changed only after an edit.
     */
    @Test
    public void appletAndToolPanelFromTheConfiguration() throws Exception {
        SPanel panel = open("<conf><applet class=\"example.NoSuchApplet\"/><tool-panel link=\"A3\"/></conf>",
            "<cell link=\"A3\"><value type=\"String\">&lt;tool-panel title=\"Tools\"&gt;"
            + "&lt;button text=\"Run\" action=\"exec C2\"/&gt;&lt;/tool-panel&gt;</value></cell>");
        assertEquals(3.0, panel.sModel1.getCell(new Link("B2")).value);
        assertTrue(panel.jTabbedPane1.indexOfTab("Tools") >= 0);
        final SPanel appletPanel = open("<conf><applet class=\"example.PutValueApplet\"/></conf>", "");
        assertEquals("from applet", appletPanel.sModel1.getCell(new Link("C3")).value);
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(appletPanel.context.isStateChanged());
            appletPanel.context.putValueAt(new Link("B2"), 7.0);
            assertTrue(appletPanel.context.isStateChanged());
        });
    }

    /** Closing a changed table and saving it keeps its open cell window open for the next load. */
    @Test
    public void savingOnCloseKeepsOpenCellWindows() throws Exception {
        final SPanel panel = open(null, "");
        SwingUtilities.invokeAndWait(() -> {
            panel.showCell(new Link("A2"));
            panel.stateChanged = true;
        });
        SwingUtilities.invokeLater(() -> panel.prepareForClosing(false));
        JButton yes = null;
        for (int i = 0; i < 100 && yes == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "SIMAGIS".equals(((JDialog) w).getTitle()))
                    yes = find((JDialog) w, JButton.class, b -> "Yes".equals(b.getText()));
        }
        final JButton confirm = yes;
        SwingUtilities.invokeAndWait(() -> confirm.doClick());
        SwingUtilities.invokeAndWait(() -> { });
        String conf = new String(Files.readAllBytes(new File(panel.localFolder, "conf.xml").toPath()), "UTF-8");
        assertTrue(conf, conf.contains("visible=\"true\""));
    }

    /**
     * Opens a copy of the example table, with conf as its configuration when given and cells added
     * to it, and waits until it is loaded and the licence check's key dialog shows.
     */
    private static SPanel open(String conf, String cells) throws Exception {
        System.setProperty("s7.library.path", "stubs/lib");
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        final File dir = Files.createTempDirectory("table").toFile();
        for (File f : new File("example/table").listFiles())
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
        if (conf != null)
            Files.write(new File(dir, "conf.xml").toPath(), conf.getBytes("UTF-8"));
        File cellsFile = new File(dir, "cells.xml");
        String xml = new String(Files.readAllBytes(cellsFile.toPath()), "UTF-8");
        Files.write(cellsFile.toPath(), xml.replace("</cells>", cells + "</cells>").getBytes("UTF-8"));
        final SPanel[] panel = new SPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new SPanel(dir.getPath());
            panel[0].setVisible(true);
        });
        // The licence is checked once per run, so the key dialog may belong to an earlier table.
        JDialog keyDialog = null;
        for (int i = 0; i < 200 && (keyDialog == null || panel[0].localFolder == null); i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && "Product key".equals(((JDialog) w).getTitle()))
                    keyDialog = (JDialog) w;
        }
        assertNotNull(keyDialog);
        assertTrue(keyDialog.isModal());
        // Events the loading queued, such as building a linked tool panel, run before the checks.
        SwingUtilities.invokeAndWait(() -> { });
        return panel[0];
    }

    /** The first component of the given type under c that passes the test. */
    private static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child)))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
