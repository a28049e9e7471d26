package dorlavik.cellobject;

public interface CellObjectOwner {
}
