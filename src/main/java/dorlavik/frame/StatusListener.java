package dorlavik.frame;

public interface StatusListener {
}
