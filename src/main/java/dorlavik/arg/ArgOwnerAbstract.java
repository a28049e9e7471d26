package dorlavik.arg;

public abstract class ArgOwnerAbstract implements ArgOwner {
}
