/*
 * Listener of the value editors of a CellObjectOwner.
 */
package dorlavik.cellobject;

public interface CellObjectListener {
    /**
     * The user edited the value.
     */
    void valueChanged(CellObjectEvent e);

    /**
     * The user asked to apply the edited value (Enter in a text editor).
     */
    void valueApply(CellObjectEvent e);
}
