package welrenex;

/**
 * The ad's current time in milliseconds (a Number), for the playhead macros.
 */
public interface TimeProvider {
    Object get();
}
