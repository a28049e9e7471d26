/*
 * Replacement for the maker's "new table" dialog: asks for the name and place of a new table
 * folder (next to the current table by default) and creates it empty.
 */
package com.simagis.model.dialogs;

import algart.swing.AJOptionPane;

import dorlavik.frame.SPanel;

import java.io.File;

import javax.swing.JOptionPane;

public class NewSimagisDialog {
    /**
     * Returns the new, empty table folder, or null when the user cancels or the folder cannot be
     * created. An existing folder is refused unless it is empty.
     */
    public static File getNewSiamgis(SPanel owner) {
        File parent = owner.localFolderForClosing == null ? new File(System.getProperty("user.home"))
            : new File(owner.localFolderForClosing).getAbsoluteFile().getParentFile();
        File folder = new File(parent, "New table");
        for (int i = 2; folder.exists(); i++)
            folder = new File(parent, "New table " + i);
        while (true) {
            folder = SimagisChoiceOp.getInstance().showSaveDialog(owner, folder);
            if (folder == null)
                return null;
            String[] content = folder.list();
            if (folder.isDirectory() && content != null && content.length == 0 || folder.mkdirs())
                return folder;
            AJOptionPane.showMessageDialog(owner, (folder.exists() ? "Folder is not empty:\n" : "Unable to create\n")
                + folder, "SIMAGIS", JOptionPane.WARNING_MESSAGE);
        }
    }
}
