/*
 * Program entry point: opens the table folder given as the first argument (or one chosen in a
 * dialog) in an SPanel window, and keeps the open windows and the history of opened folders.
 */
package dorlavik;

import algart.lib.ATools;

import com.simagis.model.dialogs.SimagisChoiceOp;

import dorlavik.frame.SPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class Application {
    /** Open table windows by the folder path they were opened with. Used on the Swing thread. */
    public static final Map<String, SPanel> panels = new LinkedHashMap<>();
    /** Table folders opened or saved in this run, most recent last. */
    public static final List<File> panelHist = new ArrayList<>();

    public static void main(final String[] args) {
        try {
            SPanel.commenceSlaughter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                File folder = args.length > 0 ? new File(args[0]) : SimagisChoiceOp.getInstance().showOpenDialog(null);
                SimagisChoiceOp.getInstance().show(null, folder);
                if (panels.isEmpty())
                    System.exit(0);
            }
        });
    }

    /** Called by each SPanel when its loading thread ends, whether or not loading succeeded. */
    public static void finishInitialization() {
        ATools.println("*** " + ATools.toS((ATools.timems() - ATools.timeStart) * 0.001, 3)
            + " sec of loading: initialization finished");
    }

    /**
     * Closes every table window, each asking about unsaved changes, and ends the program; stops
     * if one of them is cancelled.
     */
    public static void exit() {
        for (SPanel panel : new ArrayList<>(panels.values())) {
            if (!panel.prepareForClosing(true))
                return;
            panel.dispose();
        }
        System.exit(0);
    }
}
