/*
 * A checked exception, so callers must catch or declare it; it carries only a message.
 */
package ctrip.android.http;

/** The server answered, but its ResponseStatus.Ack is "Failure". */
public class SOAACKException extends Exception {

    public SOAACKException(String message) {
        super(message);
    }
}
