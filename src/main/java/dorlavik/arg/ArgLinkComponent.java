/*
 * Link button of an argument row. Toggling it on lets the user pick the linked cell on the
 * table; the button shows the cell the argument is bound to. The button sits directly in this
 * panel, so a listener finds the panel as the button's parent.
 */
package dorlavik.arg;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;

import dorlavik.cell.Link;

public class ArgLinkComponent extends JPanel {
    public final String argName;
    public final ArgComponent argComponent;
    final JToggleButton button = new JToggleButton();

    public ArgLinkComponent(String argName, ArgComponent argComponent) {
        super(new BorderLayout());
        this.argName = argName;
        this.argComponent = argComponent;
        button.setMargin(new Insets(0, 4, 0, 4));
        button.setToolTipText("Choose the linked cell on the table");
        add(button, BorderLayout.CENTER);
        setLink(null);
    }

    /**
     * Shows the bound cell on the button, or "..." when the argument holds no link.
     */
    void setLink(Link link) {
        button.setText(link == null ? "..." : link.toString());
    }

    public void doClick() {
        button.doClick();
    }

    public boolean isSelected() {
        return button.isSelected();
    }

    public void addActionListener(ActionListener l) {
        button.addActionListener(l);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        button.setEnabled(enabled);
    }
}
