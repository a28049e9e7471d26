/* Replacement for the maker's algart library: icons loaded from resources (.aqli files are PNG here). */
package algart.lib;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class AQuickLoadableImage {
    public static class LocalException extends Exception {
    }

    public static Icon getImageIconAndPrintException(Class cls, String resourceName) {
        URL url = cls.getResource(resourceName);
        if (url == null) {
            new LocalException().printStackTrace();
            return null;
        }
        return new ImageIcon(url);
    }
}
