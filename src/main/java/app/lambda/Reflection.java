/*
 * Wraps one Kotlin ReflectionFactory, chosen once at class load, and routes class lookup and
 * lambda rendering through it. It uses the full Kotlin reflection implementation when that class
 * can be loaded by name, and the plain base factory otherwise.
 */
package app.lambda;

import kotlin.jvm.internal.ReflectionFactory;
import kotlin.reflect.KClass;

@SuppressWarnings("rawtypes")
public abstract class Reflection {

    private static final ReflectionFactory factory;
    static {
        ReflectionFactory localFactory = null;
        // Any of the four caught failures, such as the class being absent, leaves localFactory
        // null and selects the base factory below.
        try {
            Class<?> factoryImplClass = Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl");
            localFactory = (ReflectionFactory) factoryImplClass.newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // Fall back to the default factory.
        }
        factory = localFactory != null ? localFactory : new ReflectionFactory();
    }

    private static final KClass[] emptyKClassArray = new KClass[0];

    public static KClass kotlinClass(Class jClass) {
        return factory.getOrCreateKotlinClass(jClass);
    }

    public static String renderLambdaToString(AbstractLambda lambda) {
        return factory.renderLambdaToString(lambda);
    }

    public static String renderFunction(ArityFunction function) {
        return factory.renderLambdaToString(function);
    }
}
