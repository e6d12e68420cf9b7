package viewmodel.factory;

import androidx.lifecycle.ViewModel;

// The view-model factory: the one-argument create, and the one with extras
public interface ViewModelFactory {
    ViewModel create(Class modelClass);

    ViewModel create(Class modelClass, MutableExtras extras);
}
