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
    public final BooleanRef result;
    public final CountDownLatch latch;


    /**
     * The same latch is handed to the probe unchanged, so one latch can be shared by the primary
     * and fallback probes.
     */
    public CastLatchTask(BooleanRef result, CountDownLatch latch, int mode) {
        this.mode = mode;
        this.result = result;
        this.latch = latch;
    }


    @Override
    public final void run() {
        switch (mode) {
            default:
                CastHost.probeFallback(result, latch);
                return;
            case 0:
                CastHost.probePrimary(result, latch);
                return;
        }
    }
}
