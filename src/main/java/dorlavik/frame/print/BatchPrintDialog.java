package dorlavik.frame.print;

public class BatchPrintDialog {
}
