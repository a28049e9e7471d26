package dorlavik.frame;

public class SMenuTools {
}
