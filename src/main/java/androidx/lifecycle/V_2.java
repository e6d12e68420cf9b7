package androidx.lifecycle;

import viewmodel.factory.MutableExtras;

// The view-model factory: a is the one-argument create, b the one with extras
public interface V_2 {
    S_2 a(Class modelClass);

    S_2 b(Class modelClass, MutableExtras extras);
}
