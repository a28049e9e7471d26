package dorlavik.frame;

public class SLibraryTools {
}
