/*
 * Holds an immutable pair of a ViewModel class and the Function1 that builds its instance from
 * CreationExtras. ViewModelFactory matches the class by exact equality and calls the function.
 */
package viewmodel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ViewModelInitializer {

    private final Class clazz;
    /**
     * Receives the extras passed to create; ViewModelFactory discards any result that is not a
     * ViewModel.
     */
    private final Function1 initializer;

    public ViewModelInitializer(Class clazz, Function1 initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final Class getClazz() {
        return this.clazz;
    }

    public final Function1 getInitializer() {
        return this.initializer;
    }
}
