/*
 * Handles toggles of argument link buttons. Switching one on puts the table into link-chooser
 * mode: it saves the focus owner and clones of the row and column selection models, then moves the
 * anchor to the link the argument already holds. Switching it off restores the saved models and
 * clears the saved state. The state lives in panel fields, which keeps at most one button active
 * at a time.
 */
package dorlavik.frame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

import dorlavik.arg.ArgLinkComponent;
import dorlavik.cell.Link;

class LinkChooserButtonListener implements ActionListener {

    final FunctionArgOwner owner;
    
    LinkChooserButtonListener(FunctionArgOwner owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        AbstractButton argButton = (AbstractButton) e.getSource();
        // The button is expected to sit directly inside an ArgLinkComponent.
        ArgLinkComponent argLink = (ArgLinkComponent) argButton.getParent();
        // doClick on another still-selected button re-enters this listener, whose off branch
        // restores the saved selection before this button proceeds.
        if (owner.thread.panel.linkChooserModeLastArgLink != argLink 
            && owner.thread.panel.linkChooserModeLastArgLink != null
            && owner.thread.panel.linkChooserModeLastArgLink.isSelected())
            owner.thread.panel.linkChooserModeLastArgLink.doClick();
        // The button's state after the toggle decides between entering and leaving chooser mode.
        boolean setLinkChooser = argLink.isSelected();
        owner.thread.panel.sTable1.setLinkChooserMode(setLinkChooser);
        if (setLinkChooser) {
            owner.thread.panel.linkChooserModeLastFocused = owner.thread.panel.getFocusOwner();
            owner.thread.panel.sTable1.requestFocus();
            owner.thread.panel.linkChooserModeLastArgLink = argLink;
            // The clones keep the pre-chooser selection unchanged while the user picks a cell.
            try {
                owner.thread.panel.linkChooserModeLastSelectionRow = (ListSelectionModel)
                    ((DefaultListSelectionModel) owner.thread.panel.sTable1.getSelectionModel()).clone();
                owner.thread.panel.linkChooserModeLastSelectionCol = (ListSelectionModel)
                    ((DefaultListSelectionModel) owner.thread.panel.sTable1.getColumnModel().getSelectionModel()).clone();
            } catch (Exception e1) {
                // A failed clone is only printed.
                e1.printStackTrace();
            }
            // The chooser starts on the table's current anchor cell.
            owner.thread.panel.sTable1.linkChooserSelectedRow = owner.thread.panel.linkChooserModeLastSelectionRow.getAnchorSelectionIndex();
            owner.thread.panel.sTable1.linkChooserSelectedCol = owner.thread.panel.linkChooserModeLastSelectionCol.getAnchorSelectionIndex();
            Object argValue = argLink.argComponent.getArgComponentValue(argLink.argName);
            if (argValue instanceof Link) {
                Link.Link2D link2D = ((Link) argValue).get2D();
                // If the stored link has no 2D form, nothing is preselected.
                if (link2D != null) {
                    try {
                        // The flag is raised only while the anchor moves to the old value, and
                        // finally resets it even if a call throws.
                        owner.thread.panel.isSelectOldValueMode = true;
                        owner.thread.panel.sTable1.getSelectionModel().setAnchorSelectionIndex(link2D.row);
                        owner.thread.panel.sTable1.getColumnModel().getSelectionModel().setAnchorSelectionIndex(link2D.col);
                        owner.thread.panel.sTable1.scrollRectToVisible(owner.thread.panel.sTable1.getCellRect(link2D.row, link2D.col, true));
                    } finally {
                        owner.thread.panel.isSelectOldValueMode = false;
                    }
                }
            }

        } else {
            owner.thread.panel.sTable1.setSelectionModel(owner.thread.panel.linkChooserModeLastSelectionRow);
            owner.thread.panel.sTable1.getColumnModel().setSelectionModel(owner.thread.panel.linkChooserModeLastSelectionCol);
            // setSelectionModel fires no selection event, so the last selected link follows here.
            owner.thread.panel.lastSelectionLink = owner.thread.panel.getLink();
            // DefaultListSelectionModel clones carry no listeners, so a new listener is attached
            // to route selection changes back to the panel.
            owner.thread.panel.sTable1.addSelectionListener(
                new LinkChooserSelectionListener(this));
            // Clearing these tells the next button press that no button is active.
            owner.thread.panel.linkChooserModeLastArgLink = null;
            owner.thread.panel.linkChooserModeLastSelectionRow = null;
            owner.thread.panel.linkChooserModeLastSelectionCol = null;
        }
    }
}
