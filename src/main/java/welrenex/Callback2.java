package welrenex;

/**
 * A callback that takes an input and returns a result.
 */
public interface Callback2<I, O> {
    O apply(I input);
}
