package dorlavik.arg;

public class ArgListenerHelper {
}
