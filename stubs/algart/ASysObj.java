/* Replacement for the maker's algart kernel: an object of the system with a class name. */
package algart;

public abstract class ASysObj {
    public abstract String getClassName();
}
