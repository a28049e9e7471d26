package dorlavik.frame.print;

public class PageSetupDialog {
}
