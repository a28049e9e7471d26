/*
 * Stand-in for the licence server's product key dialog. No licence server is reachable from this
 * build, so no key can be validated: the dialog only says so and always refuses.
 */
package com.simagis.install;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ProductKeyDialog {
    /**
     * Shows a modal "Product key" dialog with a key field and OK/Cancel. Whatever is entered or
     * pressed, the result is false: no key is accepted by this build.
     */
    public static boolean enterProductKey(Component owner, int trialDaysLeft, ProductWebQuery query) {
        Window window = owner == null ? null : SwingUtilities.getWindowAncestor(owner);
        if (owner instanceof Window)
            window = (Window) owner;
        final JDialog dialog = new JDialog(window, "Product key", JDialog.ModalityType.APPLICATION_MODAL);
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel("<html>Trial days left: " + Math.max(trialDaysLeft, 0)
            + "<br>No licence server is reachable from this build, so no product key can be validated.</html>"),
            BorderLayout.NORTH);
        panel.add(new JTextField(30), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(e -> dialog.dispose());
        cancel.addActionListener(e -> dialog.dispose());
        buttons.add(ok);
        buttons.add(cancel);
        panel.add(buttons, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return false;
    }
}
