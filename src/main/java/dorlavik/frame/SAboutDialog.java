package dorlavik.frame;

public class SAboutDialog {
}
