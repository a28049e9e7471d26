/*
 * Owner of a cell value editor: the editor reports edits through it to the owner's listeners.
 */
package dorlavik.cellobject;

public interface CellObjectOwner {
    void addCellObjectListener(CellObjectListener listener);

    void fireValueChanged(CellObjectEvent e);

    void fireValueApply(CellObjectEvent e);
}
