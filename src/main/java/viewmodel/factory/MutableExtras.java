/*
 * Extras whose map starts as a copy of the given extras' entries; the int constructor starts from
 * EmptyExtras.INSTANCE.
 */
package viewmodel.factory;

import kotlin.jvm.internal.Intrinsics;

public final class MutableExtras extends CreationExtras {
    public MutableExtras(int i) {
        this(EmptyExtras.INSTANCE);
    }

    public MutableExtras(CreationExtras initialExtras) {
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        this.map.putAll(initialExtras.map);
    }
}
