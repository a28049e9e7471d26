package dorlavik.arg;

public interface ArgOwner {
}
