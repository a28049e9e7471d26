package dorlavik.cellobject;

public interface CellObjectListener {
}
