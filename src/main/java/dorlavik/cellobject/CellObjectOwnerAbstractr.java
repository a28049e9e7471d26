package dorlavik.cellobject;

public abstract class CellObjectOwnerAbstractr implements CellObjectOwner {
}
