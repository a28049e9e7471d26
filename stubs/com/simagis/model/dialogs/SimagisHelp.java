/*
 * Replacement for the maker's help viewer: shows the HTML pages of the help folder (beside the
 * library folder) in one JEditorPane window; links to local pages open in the window, others in
 * the desktop's browser.
 */
package com.simagis.model.dialogs;

import algart.ASystem;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

import tools.Shell;

public class SimagisHelp {
    private static final SimagisHelp INSTANCE = new SimagisHelp();
    private JFrame frame;
    private final JEditorPane pane = new JEditorPane();

    public static SimagisHelp getInstance() {
        return INSTANCE;
    }

    private SimagisHelp() {
        pane.setEditable(false);
        pane.addHyperlinkListener(e -> {
            if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null)
                return;
            if ("file".equals(e.getURL().getProtocol()))
                setPage(e.getURL().toString());
            else
                Shell.open(e.getURL().toString());
        });
    }

    /** Opens (or brings to the front) the help window on the help index page. */
    public void show(Component owner) {
        File help = new File(new File(ASystem.getLibraryPath()).getAbsoluteFile().getParentFile(), "help");
        File index = new File(help, "index_" + Locale.getDefault().getLanguage() + ".html");
        if (!index.exists())
            index = new File(help, "index.html");
        if (index.exists())
            setPage(index.toURI().toString());
        else
            pane.setText("No help pages found in " + help);
        if (frame == null) {
            frame = new JFrame("SIMAGIS Help");
            frame.add(new JScrollPane(pane));
            frame.setSize(700, 550);
            frame.setLocationRelativeTo(owner);
        }
        frame.setVisible(true);
        frame.toFront();
    }

    private void setPage(String url) {
        try {
            pane.setPage(url);
        } catch (IOException ex) {
            pane.setText("Cannot open " + url + ": " + ex.getLocalizedMessage());
        }
    }
}
