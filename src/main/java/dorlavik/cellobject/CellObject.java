package dorlavik.cellobject;

public interface CellObject {
}
