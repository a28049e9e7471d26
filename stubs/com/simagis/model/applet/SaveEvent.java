/* Replacement for the maker's applet event: the table is about to be saved or has been saved. */
package com.simagis.model.applet;

import java.io.File;

public class SaveEvent {
    /** Destination table folder, the temporary folder used while saving, and Save As mode. */
    public final File saveDir, tempDir;
    public final boolean saveAs;

    public SaveEvent(File saveDir, File tempDir, boolean saveAs) {
        this.saveDir = saveDir;
        this.tempDir = tempDir;
        this.saveAs = saveAs;
    }
}
