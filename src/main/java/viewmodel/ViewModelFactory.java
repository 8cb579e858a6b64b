/*
 * Creates ViewModels from a fixed list of ViewModelInitializer pairs, each tying a class to a
 * function of CreationExtras. The two-argument create runs every initializer whose class equals
 * the requested class exactly, not a subclass. It returns the result of the last one run, or
 * throws IllegalArgumentException when that result is missing or is not a ViewModel.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class ViewModelFactory implements ViewModelProvider.Factory {

    /**
     * Kept as the varargs array given, without copying.
     */
    private final ViewModelInitializer[] initializers;

    public ViewModelFactory(ViewModelInitializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public ViewModel create(Class cls) {
        // Left to the interface default; the initializers are only consulted by the two-argument
        // create.
        return ViewModelProvider.Factory.super.create(cls);
    }

    @Override
    public ViewModel create(Class modelClass, CreationExtras extras) {
        Object obj;
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        int length = this.initializers.length;
        ViewModel viewModel = null;
        int i = 0;
        // the last initializer registered for the class wins
        while (i < length) {
            ViewModelInitializer viewModelInitializer = this.initializers[i];
            if (Intrinsics.areEqual(viewModelInitializer.getClazz(), modelClass)) {
                // Every matching initializer is invoked, and earlier results are discarded.
                Object created = viewModelInitializer.getInitializer().invoke(extras);
                if (created instanceof ViewModel) {
                    obj = created;
                } else {
                    // A non-ViewModel result resets viewModel to null. If the last match returns
                    // one, the call throws even when an earlier match produced a ViewModel.
                    obj = null;
                }
                viewModel = (ViewModel) obj;
            }
            i++;
        }
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
