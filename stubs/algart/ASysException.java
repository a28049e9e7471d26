/* Replacement for the maker's algart kernel: the failure of a procedure. */
package algart;

public class ASysException extends Exception {
    public ASysException(String message) {
        super(message);
    }

    public ASysException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
