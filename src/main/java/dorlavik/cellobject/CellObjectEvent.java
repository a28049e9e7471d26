/*
 * Event of a cell value editor; the source is the editor.
 */
package dorlavik.cellobject;

import java.util.EventObject;

public class CellObjectEvent extends EventObject {
    public CellObjectEvent(Object source) {
        super(source);
    }
}
