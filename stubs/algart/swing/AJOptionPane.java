/* Replacement for the maker's algart swing library: message and confirm dialogs. */
package algart.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class AJOptionPane {
    public static void showMessageDialog(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message);
    }

    public static void showMessageDialog(Component parent, String message, String title, int type) {
        JOptionPane.showMessageDialog(parent, message, title, type);
    }

    public static int showConfirmDialog(Component parent, String message, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parent, message, title, optionType);
    }
}
