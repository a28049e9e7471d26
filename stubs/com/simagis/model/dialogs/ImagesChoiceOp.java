/*
 * Replacement for the maker's image file dialogs: open and save dialogs built on ImagesChooser.
 * A saved name without a known image extension gets ".png".
 */
package com.simagis.model.dialogs;

import com.dorlavik.image.Tools;

import java.awt.Component;
import java.io.File;
import java.util.Arrays;

import javax.swing.JFileChooser;

public class ImagesChoiceOp {
    private static final ImagesChoiceOp INSTANCE = new ImagesChoiceOp();
    /** Last folder used, so the next dialog opens there. */
    private File directory;

    public static ImagesChoiceOp getInstance() {
        return INSTANCE;
    }

    /** The chosen image file, or null on cancel. */
    public File showOpenDialog(Component owner, ImagesChooser.ASysEnvCreator creator) {
        return show(owner, creator, false);
    }

    /** The file to save to, or null on cancel. */
    public File showSaveDialog(Component owner, ImagesChooser.ASysEnvCreator creator) {
        File file = show(owner, creator, true);
        if (file == null)
            return null;
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        return name.contains(".") && Arrays.asList(Tools.FILE_TYPES).contains(ext) ? file
            : new File(file.getParentFile(), name + ".png");
    }

    private File show(Component owner, ImagesChooser.ASysEnvCreator creator, boolean save) {
        ImagesChooser chooser = new ImagesChooser(creator);
        try {
            if (directory != null)
                chooser.setCurrentDirectory(directory);
            int result = save ? chooser.showSaveDialog(owner) : chooser.showOpenDialog(owner);
            directory = chooser.getCurrentDirectory();
            return result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
        } finally {
            chooser.dispose();
        }
    }
}
