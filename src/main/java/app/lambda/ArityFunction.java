package app.lambda;

/**
 * A function that can report its arity.
 */
@SuppressWarnings("rawtypes")
public interface ArityFunction extends kotlin.jvm.internal.FunctionBase {
    /**
     * Returns current function arity
     */
    int arity();

    @Override
    default int getArity() {
        return arity();
    }
}
