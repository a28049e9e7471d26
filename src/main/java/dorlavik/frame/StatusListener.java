/*
 * Receives the status messages that SStatus forwards.
 */
package dorlavik.frame;

public interface StatusListener {
    void statusChanged(StatusEvent e);
}
