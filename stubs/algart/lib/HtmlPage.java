/* Replacement for the maker's algart library: an HTML page kept in a folder. */
package algart.lib;

import algart.ASysObj;

import java.io.File;

public class HtmlPage extends ASysObj {
    private File directory;

    public HtmlPage(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }

    /** The page is read straight from its folder, so no locator holds it. */
    public void unlinkFromResourceLocator() {
    }

    public void dispose() {
        directory = null;
    }

    public String getClassName() {
        return "HtmlPage";
    }
}
