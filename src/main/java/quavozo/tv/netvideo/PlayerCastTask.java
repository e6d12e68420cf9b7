package quavozo.tv.netvideo;

import kotlin.jvm.internal.Ref.BooleanRef;

// Clase: Tarea que ejecuta un paso de recuperación del backend de Cast en MainPlayer
public final class PlayerCastTask implements Runnable {
    /**
     * The BooleanRef is passed to each recovery step together with the player.
     */
    public final BooleanRef ref;
    public final int mode;
    public final MainPlayer player;

    public PlayerCastTask(BooleanRef ref, MainPlayer player, int mode) {
        this.mode = mode;
        this.ref = ref;
        this.player = player;
    }

    @Override
    public final void run() {
        // Only mode 0 runs the relay step. Every other value runs the full recoverCastBackend.
        switch (mode) {
            default:
                MainPlayer.recoverCastBackend(ref, player);
                return;
            case 0:
                MainPlayer.onCastCheckTimeout(ref, player);
                return;
        }
    }
}
