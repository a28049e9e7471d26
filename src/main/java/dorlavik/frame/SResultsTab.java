package dorlavik.frame;

public class SResultsTab {
}
