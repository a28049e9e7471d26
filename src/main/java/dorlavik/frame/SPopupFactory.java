package dorlavik.frame;

public class SPopupFactory extends javax.swing.PopupFactory {
}
