/*
 * Receives the status messages that SStatus forwards for its status key.
 */
package dorlavik.frame;

public interface StatusListener {
    /** Only messages sent with this key reach the listener. */
    String getStatusKey();

    void statusChanged(StatusEvent e);
}
