/*
 * Creates ViewModels only through the two-argument create; the one-argument form always throws
 * UnsupportedOperationException.
 */
package viewmodel.factory;

import androidx.lifecycle.SavedStateHandlesVM;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class InitializerFactory implements ViewModelFactory {
    public final ModelInitializer[] initializers;

    /**
     * The array is kept as passed; with zero initializers every create call throws.
     */
    public InitializerFactory(ModelInitializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public final ViewModel create(Class modelClass) {
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    @Override
    public final ViewModel create(Class modelClass, MutableExtras mutableExtras) {
        SavedStateHandlesVM viewModel = null;
        // Each initializer whose modelClass equals the requested class yields a new
        // SavedStateHandlesVM; with no match the result stays null and an IllegalArgumentException
        // names the class.
        for (ModelInitializer initializer : this.initializers) {
            if (initializer.modelClass.equals(modelClass)) {
                viewModel = new SavedStateHandlesVM();
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class ".concat(modelClass.getName()));
    }
}
