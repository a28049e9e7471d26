package algart.swing;

public class AJFrame extends javax.swing.JFrame {
}
