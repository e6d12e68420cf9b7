package quavozo.tv.netvideo;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Ref.BooleanRef;

/**
 * The meaning of target and extra depends on mode. A mismatched pairing fails with
 * ClassCastException when invoked.
 */
public final class ConditionalCallback implements Function1 {
    public final int mode;
    public final Object target;
    public final Object extra;

    public ConditionalCallback(Object target, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    // Reenvía el resultado booleano a MainPlayer o a MainWebview según el modo
    @Override
    public final Object invoke(Object value) {
        // The argument must be a non-null Boolean, otherwise the cast or unboxing throws.
        final boolean result = (Boolean) value;
        switch (mode) {
            default:
                return MainWebview.handleErrorResult((MainWebview) target, ((String) extra), result);
            case 0:
                // In mode 0 the roles are swapped compared with the default branch: target is the
                // BooleanRef and extra is the MainPlayer.
                return MainPlayer.handleCastBackendResult((BooleanRef) target, ((MainPlayer) extra), result);
        }
    }
}
