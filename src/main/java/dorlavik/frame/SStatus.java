/*
 * The single status dispatcher: listens to ATools status messages ("User" and "System") and
 * forwards each one, as a StatusEvent, to the registered StatusListeners whose status key is the
 * message's key.
 */
package dorlavik.frame;

import algart.lib.ATools;
import java.util.ArrayList;
import java.util.List;

public class SStatus {
    private static SStatus instance;
    private final List listeners = new ArrayList();

    private SStatus() {
        ATools.addStatusListener(new ATools.StatusListener() {
            public void statusChanged(String type, String key, String text) {
                fire(key, new StatusEvent(type, text));
            }
        });
    }

    public static synchronized SStatus getInstance() {
        if (instance == null)
            instance = new SStatus();
        return instance;
    }

    public synchronized void addStatusListener(StatusListener l) {
        listeners.add(l);
    }

    public synchronized void removeStatusListener(StatusListener l) {
        listeners.remove(l);
    }

    private void fire(String key, StatusEvent e) {
        Object[] a;
        synchronized (this) {
            a = listeners.toArray();
        }
        for (int i = 0; i < a.length; i++) {
            String listenerKey = ((StatusListener) a[i]).getStatusKey();
            if (key == null ? listenerKey == null : key.equals(listenerKey))
                ((StatusListener) a[i]).statusChanged(e);
        }
    }
}
