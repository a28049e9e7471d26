/*
 * Listener of an argument owner; a subclass is given to ArgOwner.addArgListener.
 */
package dorlavik.arg;

public abstract class ArgListenerHelper {
    /**
     * An argument got a new value in its editor (typed or bound to a cell).
     */
    public abstract void argChanged(ArgEvent e);

    /**
     * An argument was bound to a cell; argChanged follows.
     */
    public abstract void argBinded(ArgEvent e);
}
