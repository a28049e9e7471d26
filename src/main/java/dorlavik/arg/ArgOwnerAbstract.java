/*
 * Base of argument owners: keeps the argument listeners and the UI-ready listeners and fires
 * them. Values, links and editors are left to the subclass.
 */
package dorlavik.arg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

public abstract class ArgOwnerAbstract implements ArgOwner {
    /**
     * Listeners are added on the thread that builds the page and fired on the event thread, so
     * both lists are used under the owner's lock and fired from a copy.
     */
    private final List argListeners = new ArrayList();
    private final List uiReadyListeners = new ArrayList();

    /**
     * Null while the page for this owner may go on being built; a non-null answer (for example
     * {1, 0} when the builder was abandoned) makes ArgTools stop adding argument rows.
     */
    protected double[] isProgressively() {
        return null;
    }

    public synchronized void addArgListener(ArgListenerHelper listener) {
        argListeners.add(listener);
    }

    public synchronized void addArgOwnerUIReadyListener(ActionListener listener) {
        uiReadyListeners.add(listener);
    }

    public void fireArgChanged(ArgEvent e) {
        Object[] listeners;
        synchronized (this) {
            listeners = argListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++)
            ((ArgListenerHelper) listeners[i]).argChanged(e);
    }

    public void fireArgBinded(ArgEvent e) {
        Object[] listeners;
        synchronized (this) {
            listeners = argListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++)
            ((ArgListenerHelper) listeners[i]).argBinded(e);
    }

    public void fireArgOwnerUIReady(ActionEvent e) {
        Object[] listeners;
        synchronized (this) {
            listeners = uiReadyListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++)
            ((ActionListener) listeners[i]).actionPerformed(e);
    }
}
