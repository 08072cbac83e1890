package welrenex;

/**
 * The ad code's logger.
 */
public interface Logger2 {
    void debug(String message);

    void error(String message, Throwable t);
}
