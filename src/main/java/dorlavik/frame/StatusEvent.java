/*
 * A status message: its type ("User" or "System") and its text.
 */
package dorlavik.frame;

public class StatusEvent {
    public final String statusType, status;

    public StatusEvent(String statusType, String status) {
        this.statusType = statusType;
        this.status = status;
    }
}
