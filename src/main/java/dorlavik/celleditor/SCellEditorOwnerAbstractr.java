package dorlavik.celleditor;

public abstract class SCellEditorOwnerAbstractr {
}
