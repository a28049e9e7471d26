package dorlavik.frame;

public class SToolPanel {
}
