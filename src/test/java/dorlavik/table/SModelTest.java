/*
 * The table jobs as SPanel joins them: load a table folder, run its functions through SysExec,
 * run tool-bar action scripts, and save the table again.
 */
package dorlavik.table;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import algart.lib.AImage;
import dorlavik.cell.Cell;
import dorlavik.cell.Error;
import dorlavik.cell.Link;
import dorlavik.cell.Proc;
import dorlavik.exec.SysExec;
import dorlavik.frame.SConf;

public class SModelTest {
    /**
     * The four fields are replaced together by load, so after a reload every test works on the
     * saved copy.
     */
    private File dir;
    private SModel model;
    private STable table;
    private SysExec sysExec;

    @Before
    public void loadExample() throws Exception {
        // This is the property ASystem.getLibraryPath reads, so procedures are looked up in
        // stubs/lib.
        System.setProperty("s7.library.path", "stubs/lib");
        // Each test works on its own copy, so its edits and saves never touch example/table.
        dir = Files.createTempDirectory("table").toFile();
        for (File f : new File("example/table").listFiles())
            Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        load(dir);
    }

    /**
     * The configuration is set on the model and the model on the table before SysExec is built
     * from both, and only then are the cells read.
     */
    private void load(File folder) throws Exception {
        SConf conf = new SConf(folder.getPath());
        model = new SModel();
        model.setSConf(conf);
        table = new STable();
        table.setModel(model);
        sysExec = new SysExec(folder.getPath(), model, conf);
        model.loadCells(sysExec.getSysExec(), table);
    }

    /**
     * Gives null both for a missing cell and for a cell with no value; the clear and delete test
     * tells them apart through getCell.
     */
    private Object value(String link) {
        Cell c = model.getCell(new Link(link));
        return c == null ? null : c.value;
    }

    @Test
    public void exampleTableRunsItsFunctions() {
        model.exec(sysExec.getSysExec());
        // The example holds A2 = 2 and B2 = 3, and C2 adds them: 2 + 3 = 5.
        assertEquals(5.0, value("C2"));
        int src = ((AImage) value("A1")).getImage().getRGB(3, 4);
        // B1 holds A1 with its colours inverted; the mask compares only the RGB bytes and drops
        // the alpha byte that getRGB puts on top.
        assertEquals(~src & 0xFFFFFF, ((AImage) value("B1")).getImage().getRGB(3, 4) & 0xFFFFFF);
    }

    @Test
    public void changedInputRecomputesOnlyDependentCells() {
        model.exec(sysExec.getSysExec());
        // Kept to check below that a run after an unrelated edit does not run B1 again.
        long invertRun = model.getCell(new Link("B1")).proc.lastExec;
        Cell a = new Cell(10.0);
        // The new cell is stamped with the model's next modification number, as an edit would be.
        a.modification = model.getModificationNext();
        model.putCell(new Link("A2"), a);
        model.exec(sysExec.getSysExec());
        // 10 + 3 = 13.
        assertEquals(13.0, value("C2"));
        assertEquals(invertRun, model.getCell(new Link("B1")).proc.lastExec);
    }

    @Test
    public void chainedFunctionRunsAfterItsInput() {
        Cell d = new Cell();
        d.proc = new Proc("com.dorlavik.image.Tools.multiply(double,double)");
        // The argument a reads C2, itself a function result, so C2 must run first: 5 * 3 = 15
        // lands in A3.
        d.proc.argList.add(new Proc.Arg("a", new Link("C2")));
        d.proc.argList.add(new Proc.Arg("b", new Link("B2")));
        d.proc.resList.add(new Proc.Res("result", new Link("A3")));
        model.putCell(new Link("A3"), d);
        model.exec(sysExec.getSysExec());
        assertEquals(15.0, value("A3"));
    }

    @Test
    public void failingFunctionsLeaveErrorsInTheirCells() {
        // C2 now names a function the library lacks, and B2 gets text where C3's add expects a
        // number.
        model.getCell(new Link("C2")).proc.name = "com.dorlavik.image.Tools.nothing(double)";
        model.putCell(new Link("B2"), new Cell("three"));
        Cell d = new Cell();
        d.proc = new Proc("com.dorlavik.image.Tools.add(double,double)");
        d.proc.argList.add(new Proc.Arg("a", new Link("A2")));
        d.proc.argList.add(new Proc.Arg("b", new Link("B2")));
        d.proc.resList.add(new Proc.Res("result", new Link("C3")));
        model.putCell(new Link("C3"), d);
        model.exec(sysExec.getSysExec());
        // Failures are left as Error values in the result cells instead of being thrown out of
        // exec.
        assertTrue(value("C2") instanceof Error);
        assertTrue(value("C3") instanceof Error);
    }

    @Test
    public void actionScriptCopiesAndExecutes() throws Exception {
        // Script steps are separated by commas; startAction returns a thread, joined here for up
        // to ten seconds. After copying, C2 = 2 + 2 = 4.
        sysExec.startAction("copy A2 B2, exec C2", null, null).join(10000);
        assertEquals(4.0, value("C2"));
    }

    @Test
    public void actionScriptClearsAndDeletesCells() throws Exception {
        // clear empties a cell's value but keeps the cell, delete removes the cell, and clear-arg
        // drops only the named argument.
        sysExec.startAction("clear A2, delete A1, clear-arg C2 b", null, null).join(10000);
        assertNull(value("A2"));
        assertNotNull(model.getCell(new Link("A2")));
        assertNull(model.getCell(new Link("A1")));
        assertNull(model.getCell(new Link("C2")).proc.getArg("b"));
        assertNotNull(model.getCell(new Link("C2")).proc.getArg("a"));
    }

    @Test
    public void savedTableLoadsAgain() throws Exception {
        model.exec(sysExec.getSysExec());
        File saved = Files.createTempDirectory("saved").toFile();
        // Saved into a separate folder, so the load below can only find what saveCells wrote.
        model.saveCells(sysExec.getSysExec(), table, false, new HashSet(), saved);
        load(saved);
        assertEquals(5.0, value("C2"));
        assertEquals("a + b", model.getCell(new Link("C2")).getTitle());
        assertEquals(48, ((AImage) value("B1")).getImage().getHeight());
        assertEquals(2, model.getCell(new Link("C2")).proc.argList.size());
    }
}
