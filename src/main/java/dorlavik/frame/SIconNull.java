package dorlavik.frame;

public class SIconNull implements javax.swing.Icon {
}
