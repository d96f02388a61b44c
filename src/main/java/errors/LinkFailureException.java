/*
 * Final unchecked subclass of LinkException; catching LinkException also catches it, and it adds
 * no state.
 */
package errors;

public final class LinkFailureException extends LinkException {

    public LinkFailureException(String detailMessage) {
        super(detailMessage);
    }

    public LinkFailureException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
