package quavozo.tv.netvideo;

import kotlin.jvm.internal.Ref.BooleanRef;

// Clase: Tarea que ejecuta un paso de recuperación del backend de Cast en MainPlayer
public final class PlayerCastTask implements Runnable {
    /**
     * The e_2 is passed to each recovery step together with the player.
     */
    public final BooleanRef supplier;
    public final int mode;
    public final MainPlayer player;

    public PlayerCastTask(BooleanRef supplier, MainPlayer player, int mode) {
        this.mode = mode;
        this.supplier = supplier;
        this.player = player;
    }

    @Override
    public final void run() {
        // Only mode 0 runs the relay step. Every other value runs the full recoverCastBackend.
        switch (mode) {
            default:
                MainPlayer.recoverCastBackend(supplier, player);
                return;
            case 0:
                MainPlayer.relayRecoverCastBackendStep(supplier, player);
                return;
        }
    }
}
