package dorlavik.frame;

public class SPanelExportAsFunction {
}
