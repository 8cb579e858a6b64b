/*
 * Base for lambdas whose arity is fixed at construction and reported through ArityFunction;
 * toString renders through Reflection.
 */
package app.lambda;

import java.io.Serializable;

@SuppressWarnings("rawtypes")
public abstract class AbstractLambda implements ArityFunction, Serializable {

    private final int arity;

    public AbstractLambda(int arity) {
        this.arity = arity;
    }

    @Override
    public int arity()
    {
        return arity;
    }

    @Override
    public String toString() {
        return Reflection.renderLambdaToString(this);
    }
}
