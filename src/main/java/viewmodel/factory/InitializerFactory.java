package viewmodel.factory;

import androidx.lifecycle.O_2;
import androidx.lifecycle.S_2;
import androidx.lifecycle.V_2;

import kotlin.jvm.internal.Intrinsics;

/**
 * Creates view models only through the two-argument create call, and only for a class that one of
 * the initializers lists.
 */
public final class InitializerFactory implements V_2 {
    public final ModelInitializer[] initializers;

    public InitializerFactory(ModelInitializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override // androidx.lifecycle.V_2
    public final S_2 a(Class modelClass) {
        throw new UnsupportedOperationException("Factory.create(String) is unsupported.  This Factory requires `CreationExtras` to be passed into `create` method.");
    }

    @Override // androidx.lifecycle.V_2
    public final S_2 b(Class modelClass, MutableExtras mutableExtras) {
        O_2 viewModel = null;
        for (ModelInitializer initializer : this.initializers) {
            if (initializer.modelClass.equals(modelClass)) {
                viewModel = new O_2();
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class ".concat(modelClass.getName()));
    }
}
