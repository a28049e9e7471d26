/*
 * Event of an argument owner: an argument was edited or bound to a cell.
 */
package dorlavik.arg;

import java.util.EventObject;

public class ArgEvent extends EventObject {
    public final String argName;

    public ArgEvent(ArgOwner source, String argName) {
        super(source);
        this.argName = argName;
    }
}
