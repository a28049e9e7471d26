/*
 * Base of cell value editor owners: keeps the listener list and fires it.
 */
package dorlavik.cellobject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps editor listeners in the order they were added and passes each valueChanged or valueApply
 * event to every one of them in that order.
 */
public abstract class CellObjectOwnerAbstractr implements CellObjectOwner {
    private final List listeners = new ArrayList();

    /**
     * Duplicates are kept, so a listener added twice is called twice per event.
     */
    public void addCellObjectListener(CellObjectListener listener) {
        listeners.add(listener);
    }

    public void fireValueChanged(CellObjectEvent e) {
        // Looping over a copy lets a listener add another listener mid-call without changing this
        // loop; the new one hears only later events.
        Object[] a = listeners.toArray();
        for (int i = 0; i < a.length; i++)
            ((CellObjectListener) a[i]).valueChanged(e);
    }

    public void fireValueApply(CellObjectEvent e) {
        Object[] a = listeners.toArray();
        for (int i = 0; i < a.length; i++)
            ((CellObjectListener) a[i]).valueApply(e);
    }
}
