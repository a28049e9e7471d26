package dorlavik.frame;

public class SPanelCell extends SPanel {
}
