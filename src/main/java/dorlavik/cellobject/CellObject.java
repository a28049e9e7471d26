/*
 * Editor of a cell's value on the object page; implemented by Components.
 */
package dorlavik.cellobject;

public interface CellObject {
    void setCellObjectValue(Object value);

    /**
     * The edited value, of the same kind as the value that was set.
     */
    Object getCellObjectValue();
}
