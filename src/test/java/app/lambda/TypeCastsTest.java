/*
 * Checks TypeCasts' arity lookup and checked cast for two kinds of function object: Concat, which
 * declares arity 2 through AbstractLambda, and a Java method reference implementing Function1. It
 * also checks the ClassCastException thrown when the arity does not match.
 */
package app.lambda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.junit.Test;

public class TypeCastsTest {

    @SuppressWarnings("rawtypes")
    static final class Concat extends AbstractLambda implements Function2 {
        Concat() {
            super(2);
        }

        @Override
        public Object invoke(Object a, Object b) {
            // Starting with "" turns + into string concatenation, so invoke(1, 2) gives "12"
            // rather than failing to compile on two Objects.
            return "" + a + b;
        }
    }

    @Test
    public void castChecksTheArityOfLambdasAndFunctions() {
        Concat concat = new Concat();
        Function1<String, Integer> length = String::length;
        assertEquals(2, TypeCasts.getArity(concat));
        assertEquals(1, TypeCasts.getArity(length));
        // An object that is no function reports arity -1.
        assertEquals(-1, TypeCasts.getArity("not a function"));
        assertSame(concat, TypeCasts.castToFunction(concat, 2));
        assertSame(length, TypeCasts.castToFunction(length, 1));
        assertNull(TypeCasts.castToFunction(null, 1));
        assertTrue(concat.toString().endsWith("kotlin.jvm.functions.Function2"));

        try {
            TypeCasts.castToFunction(concat, 1);
            fail("arity 2 cast to Function1");
        } catch (ClassCastException e) {
            // The message must name the concrete class and the requested interface, and no stack
            // frame may belong to TypeCasts, so the failure appears to come from the caller.
            assertEquals(Concat.class.getName() + " cannot be cast to kotlin.jvm.functions.Function1", e.getMessage());
            for (StackTraceElement frame : e.getStackTrace()) {
                assertNotEquals(TypeCasts.class.getName(), frame.getClassName());
            }
        }
    }
}
