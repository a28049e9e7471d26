package algart.swing;

public class AJOptionPane {
}
