/*
 * Replacement for the maker's image file chooser: a JFileChooser for the image types of
 * com.dorlavik.image.Tools, with a preview of the selected image loaded through an ASysEnv that
 * the caller supplies on first need.
 */
package com.simagis.model.dialogs;

import algart.ASysEnv;
import algart.lib.AImage;
import algart.lib.ATools;

import com.dorlavik.image.Tools;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ImagesChooser extends JFileChooser {
    /** Supplies the environment that loads previews; called at most once per chooser. */
    public interface ASysEnvCreator {
        ASysEnv create();
    }

    private static final int PREVIEW = 150;
    private final ASysEnvCreator creator;
    private final JLabel preview = new JLabel("", SwingConstants.CENTER);
    private ASysEnv env;

    public ImagesChooser(ASysEnvCreator creator) {
        this.creator = creator;
        setFileFilter(new FileNameExtensionFilter("Images (*." + ATools.toS(Tools.FILE_TYPES, ", *.") + ")", Tools.FILE_TYPES));
        preview.setPreferredSize(new Dimension(PREVIEW + 10, PREVIEW + 10));
        setAccessory(preview);
        addPropertyChangeListener(SELECTED_FILE_CHANGED_PROPERTY, e -> showPreview((File) e.getNewValue()));
    }

    /** Releases the preview environment, if one was created. */
    public void dispose() {
        if (env != null)
            env.dispose();
        env = null;
    }

    private void showPreview(File file) {
        preview.setIcon(null);
        preview.setText("");
        if (file == null || !file.isFile())
            return;
        try {
            if (env == null)
                env = creator.create();
            BufferedImage img = ((AImage) env.linkObject("AImage", "file:" + file.getPath(), true)).getImage();
            double k = Math.min(1.0, (double) PREVIEW / Math.max(img.getWidth(), img.getHeight()));
            preview.setIcon(new ImageIcon(img.getScaledInstance(Math.max(1, (int) (img.getWidth() * k)),
                Math.max(1, (int) (img.getHeight() * k)), Image.SCALE_FAST)));
        } catch (Exception ex) {
            preview.setText("No preview");
        }
    }
}
