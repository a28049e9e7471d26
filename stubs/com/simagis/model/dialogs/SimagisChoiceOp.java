/*
 * Replacement for the maker's table chooser: picks table folders with a directories-only
 * JFileChooser and opens a table folder in its own window (one window per folder).
 */
package com.simagis.model.dialogs;

import algart.ASystem;
import algart.swing.AJOptionPane;

import dorlavik.Application;
import dorlavik.frame.SPanel;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class SimagisChoiceOp {
    private static final SimagisChoiceOp INSTANCE = new SimagisChoiceOp();

    public static SimagisChoiceOp getInstance() {
        return INSTANCE;
    }

    /** Asks for an existing table folder; starts beside the last opened table. Null on cancel. */
    public File showOpenDialog(Component owner) {
        JFileChooser chooser = newChooser("Open table");
        File last = Application.panelHist.isEmpty() ? null
            : Application.panelHist.get(Application.panelHist.size() - 1).getAbsoluteFile();
        chooser.setCurrentDirectory(last != null ? last.getParentFile() : ASystem.mainDirectory());
        return chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /** Asks for the folder to save a table to, proposing current. Null on cancel. */
    public File showSaveDialog(Component owner, File current) {
        JFileChooser chooser = newChooser("Save table as");
        if (current != null) {
            chooser.setCurrentDirectory(current.getAbsoluteFile().getParentFile());
            chooser.setSelectedFile(current.getAbsoluteFile());
            // A folder that does not exist yet is not put into the name field by setSelectedFile,
            // which would then hold the parent folder; Save returns what the field holds.
            ((BasicFileChooserUI) chooser.getUI()).setFileName(current.getAbsolutePath());
        }
        return chooser.showSaveDialog(owner) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /**
     * Opens the table in folder in a new window, or brings its window to the front when it is
     * already open. A null folder (a cancelled choice) does nothing.
     */
    public void show(Component owner, File folder) {
        if (folder == null)
            return;
        if (!folder.isDirectory()) {
            AJOptionPane.showMessageDialog(owner, "Table folder not found:\n" + folder, "SIMAGIS", JOptionPane.WARNING_MESSAGE);
            return;
        }
        String path = folder.getAbsolutePath();
        SPanel panel = Application.panels.get(path);
        if (panel == null) {
            panel = new SPanel(path);
            Application.panels.put(path, panel);
            if (panel.packFrame) {
                panel.pack();
                panel.setLocationRelativeTo(owner);
            }
        }
        Application.panelHist.remove(folder.getAbsoluteFile());
        Application.panelHist.add(folder.getAbsoluteFile());
        panel.setVisible(true);
        panel.toFront();
    }

    private static JFileChooser newChooser(String title) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        return chooser;
    }
}
