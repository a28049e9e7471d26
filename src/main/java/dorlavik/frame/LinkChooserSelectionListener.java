/*
 * Forwards each table selection change to the panel's selection handler, reaching the panel
 * through the button listener's owner chain.
 */
package dorlavik.frame;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class LinkChooserSelectionListener implements ListSelectionListener {
    private final LinkChooserButtonListener owner;

    LinkChooserSelectionListener(LinkChooserButtonListener owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        owner.owner.thread.panel.sTable1_selection_valueChanged(e);
    }
}
