/*
 * Writes protection flags into the configuration of an empty temporary folder, saves it, and reads
 * it into a second SConf to check that the flags come back.
 */
package dorlavik.frame;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SConfTest {
    @Test
    public void protectionsSurviveSaving() throws Exception {
        File dir = Files.createTempDirectory("conf").toFile();
        SConf conf = new SConf(dir.getPath());
        assertFalse(conf.isCellObjectProtected("A1"));
        // A protected object element under the cell protects the cell's object but not its
        // function, as the two A1 checks below expect.
        SConf.addElementByTagName(conf.getCellElement("A1", true), "object").setAttribute("protected", "true");
        // Argument protection is kept per argument name: b is marked, while a in the same cell
        // stays unprotected.
        org.w3c.dom.Element arg = SConf.addElementByTagName(
            SConf.getElementByTagName(conf.getCellElement("C2", true), "args", true), "arg");
        arg.setAttribute("name", "b");
        arg.setAttribute("protected", "true");
        conf.save(dir);

        SConf read = new SConf(dir.getPath());
        assertTrue(read.isCellObjectProtected("A1"));
        assertFalse(read.isCellFunctionProtected("A1"));
        assertTrue(read.isCellFunctionArgProtected("C2", "b"));
        assertFalse(read.isCellFunctionArgProtected("C2", "a"));
    }
}
