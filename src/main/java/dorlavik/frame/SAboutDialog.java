/*
 * About box: program name, Java version and the library and main folders.
 */
package dorlavik.frame;

import javax.swing.JOptionPane;

import algart.ASystem;

public class SAboutDialog {
    public static void show(SPanel owner) {
        String name = SPanel.res.getString("SIMAGIS");
        String text = name + "\n\nJava " + System.getProperty("java.version")
            + " (" + System.getProperty("java.vendor") + ")\n"
            + "Library: " + ASystem.getLibraryPath() + "\n"
            + "Main folder: " + ASystem.mainDirectory();
        JOptionPane.showMessageDialog(owner, text, name, JOptionPane.INFORMATION_MESSAGE);
    }
}
