package dorlavik.arg;

public interface ArgComponent {
}
