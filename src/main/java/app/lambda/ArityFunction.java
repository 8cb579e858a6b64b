package app.lambda;

/**
 * A function that can report its arity.
 */
@SuppressWarnings("rawtypes")
public interface ArityFunction extends core.Function {
    /**
     * Returns current function arity
     */
    int arity();
}
