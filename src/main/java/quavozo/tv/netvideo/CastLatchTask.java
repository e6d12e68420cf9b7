package quavozo.tv.netvideo;

import kotlin.jvm.internal.Ref.BooleanRef;

import java.util.concurrent.CountDownLatch;

// Clase: Tarea que sondea un host Cast con el latch dado; modo 0 sondea el primario, el resto el de respaldo
public final class CastLatchTask implements Runnable {
    /**
     * Only mode 0 probes the primary host. Every other value, not just 1, probes the fallback
     * host.
     */
    public final int mode;
    public final BooleanRef supplier;
    public final CountDownLatch latch;


    /**
     * The same latch is handed to the probe unchanged, so one latch can be shared by the primary
     * and fallback probes.
     */
    public CastLatchTask(BooleanRef supplier, CountDownLatch latch, int mode) {
        this.mode = mode;
        this.supplier = supplier;
        this.latch = latch;
    }


    @Override
    public final void run() {
        switch (mode) {
            default:
                CastHost.probeFallback(supplier, latch);
                return;
            case 0:
                CastHost.probePrimary(supplier, latch);
                return;
        }
    }
}
