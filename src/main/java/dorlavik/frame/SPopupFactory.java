/*
 * The shared popup factory: always creates heavyweight popups, so that menus and tool tips stay
 * above heavyweight components such as the applet or image views.
 */
package dorlavik.frame;

import java.awt.Component;
import javax.swing.Popup;
import javax.swing.PopupFactory;

public class SPopupFactory extends PopupFactory {
    /** Every popup is heavyweight. */
    public Popup getPopup(Component owner, Component contents, int x, int y) {
        return getPopup(owner, contents, x, y, true);
    }
}
