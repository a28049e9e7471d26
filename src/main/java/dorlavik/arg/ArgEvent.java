package dorlavik.arg;

public class ArgEvent {
}
