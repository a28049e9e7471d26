package dorlavik.arg;

public class ArgTools {
}
