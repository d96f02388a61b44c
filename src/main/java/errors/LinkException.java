/*
 * Unchecked exception carrying a message and optionally a cause; LinkFailureException extends it.
 */
package errors;

public class LinkException extends RuntimeException{
    private static final long serialVersionUID = 1L;
    public LinkException(String detailMessage) {
        super(detailMessage);
    }
    public LinkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
