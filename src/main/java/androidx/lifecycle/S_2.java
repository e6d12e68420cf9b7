package androidx.lifecycle;

// The view-model base
public abstract class S_2 {
}
