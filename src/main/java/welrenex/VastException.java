package welrenex;

/**
 * A VAST ad that cannot be parsed, loaded or played.
 */
public class VastException extends Exception {

    public VastException(String message) {
        super(message);
    }

    public VastException(String message, Throwable cause) {
        super(message, cause);
    }
}
