package dorlavik.arg;

public class ArgLinkComponent extends javax.swing.JPanel {
}
