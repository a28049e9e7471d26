/*
 * Status messages reach only the window whose status key they were sent with.
 */
package dorlavik.frame;

import static org.junit.Assert.*;

import algart.lib.ATools;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SStatusTest {
    /**
     * Records each event as "type: status" text, and reports the key it was made with as its
     * status key.
     */
    static class StatusWindow implements StatusListener {
        final String key;
        final List<String> texts = new ArrayList<>();

        StatusWindow(String key) {
            this.key = key;
        }

        public String getStatusKey() {
            return key;
        }

        public void statusChanged(StatusEvent e) {
            // The assertions below expect the type to print as User or System.
            texts.add(e.statusType + ": " + e.status);
        }
    }

    @Test
    public void messagesGoToTheWindowOfTheirKey() {
        StatusWindow first = new StatusWindow("/tables/first"), second = new StatusWindow("/tables/second");
        SStatus.getInstance().addStatusListener(first);
        SStatus.getInstance().addStatusListener(second);
        // Both listeners are added to the shared SStatus instance, so the finally block removes
        // them even when an assertion fails.
        try {
            // Each list must hold exactly one entry, so a message that also reached the window of
            // the other key would fail the test.
            ATools.setSystemStatus("/tables/second", "Running D1");
            ATools.setStatus("/tables/first", "Done");
            assertEquals(List.of("User: Done"), first.texts);
            assertEquals(List.of("System: Running D1"), second.texts);
        } finally {
            SStatus.getInstance().removeStatusListener(first);
            SStatus.getInstance().removeStatusListener(second);
        }
    }
}
