/* Replacement for the maker's tools library: opens a file or an address with the desktop's handler. */
package tools;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class Shell {
    public static void open(String fileOrUrl) {
        try {
            if (fileOrUrl.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(fileOrUrl).exists())
                Desktop.getDesktop().browse(new URI(fileOrUrl));
            else
                Desktop.getDesktop().open(new File(fileOrUrl));
        } catch (Exception e) {
            System.out.println("Cannot open " + fileOrUrl + ": " + e);
        }
    }
}
