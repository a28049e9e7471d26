package dorlavik.frame;

public class StatusEvent {
}
