/*
 * An editor of one function argument on the argument page. It keeps the edited value (a typed
 * value or a Link to another cell) until apply writes it to the argument owner.
 */
package dorlavik.arg;

import dorlavik.cell.Link;

public interface ArgComponent {
    /**
     * Writes the edited value to the owner with setArgValue.
     */
    void apply();

    /**
     * Binds the argument to a cell chosen with the link chooser.
     */
    void setArgComponentValue(String argName, Link link);

    /**
     * The edited value of the argument: a Link when it is bound to a cell.
     */
    Object getArgComponentValue(String argName);
}
