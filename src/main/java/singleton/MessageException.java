package singleton;

import javax.annotation.CheckForNull;

/** General exception with support for customised messages. */
@SuppressWarnings("serial")
public final class MessageException extends RuntimeException {

    /** Creates a message exception. */
    public MessageException(@CheckForNull String message) {
        // A null message is accepted; getMessage then returns null.
        super(message);
    }

}
