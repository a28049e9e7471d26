/*
 * Owner of the arguments edited on an argument page: it stores the values, makes the link
 * buttons and tells its listeners about edits.
 */
package dorlavik.arg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import dorlavik.cell.Link;

public interface ArgOwner {
    /**
     * The stored value of the argument (a Link when bound to a cell), or null.
     */
    Object getArgValue(String name);

    void setArgValue(String name, Object value);

    /**
     * The cell an argument of the given class links to when it has no value yet.
     */
    Link getDefaultLink(String className);

    ArgLinkComponent newArgLinker(String argName, ArgComponent argComponent);

    /**
     * Shows an editor below the argument page, or hides it with null.
     */
    void setArgAdvancedEditor(JComponent enablerPanel);

    void addArgListener(ArgListenerHelper listener);

    /**
     * The listener is called once the page built for this owner is shown.
     */
    void addArgOwnerUIReadyListener(ActionListener listener);

    void fireArgChanged(ArgEvent e);

    void fireArgBinded(ArgEvent e);

    void fireArgOwnerUIReady(ActionEvent e);
}
