/*
 * Checks that an object is a Kotlin function of a given arity and raises a ClassCastException when
 * it is not. Arity is taken first from ArityFunction, then from the Function0, Function1 and
 * Function2 interfaces, and is -1 otherwise. Example: a Function1 checked for arity 2 fails, and
 * the message names its class and "kotlin.jvm.functions.Function2".
 */
package app.lambda;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public abstract class TypeCasts {

    @SuppressWarnings("unchecked")
    public static Object castToFunction(Object instance, int arity) {
        // A null instance passes through unchecked.
        if (instance != null && !isFunctionOfArity(instance, arity)) {
            throwClassCastError(instance, "kotlin.jvm.functions.Function" + arity);
        }

        return instance;
    }

    public static int getArity(Object instance) {
        if (instance instanceof ArityFunction) {
            return ((ArityFunction) instance).arity();
        }

        if (instance instanceof Function0)
            return 0;
        if (instance instanceof Function1)
            return 1;
        if (instance instanceof Function2)
            return 2;

        return -1;
    }

    @SuppressWarnings("unchecked")
    public static boolean isFunctionOfArity(Object instance, int arity) {
        return instance instanceof kotlin.Function && getArity(instance) == arity;
    }

    private static Throwable sanitizeThrowable(Throwable throwable) {
        return Intrinsics.sanitizeStackTrace(throwable, TypeCasts.class.getName());
    }

    public static ClassCastException sanitizeClassCast(ClassCastException e) {
        // Always throws; the declared return type only lets callers write "throw
        // sanitizeClassCast(...)".
        throw (ClassCastException) sanitizeThrowable(e);
    }

    public static void throwClassCastError(Object instance, String asName) {
        String fromName = instance == null ? "null" : instance.getClass().getName();
        throwClassCast(fromName + " cannot be cast to " + asName);
    }

    public static void throwClassCast(String s) {

        throw sanitizeClassCast(new ClassCastException(s));
    }
}
