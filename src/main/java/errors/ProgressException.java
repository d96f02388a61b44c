package errors;

/**
 * Thrown by a progress monitor when a tracked operation cannot go on.
 */
public class ProgressException extends Exception {
    private static final long serialVersionUID = 1L;
}
