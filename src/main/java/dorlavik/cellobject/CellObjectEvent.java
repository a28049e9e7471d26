package dorlavik.cellobject;

public class CellObjectEvent {
}
