package androidx.lifecycle;

// The one view model InitializerFactory makes
public final class O_2 extends S_2 {
}
