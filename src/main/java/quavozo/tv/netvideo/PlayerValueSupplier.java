package quavozo.tv.netvideo;

import kotlin.jvm.functions.Function0;

// Clase: Devuelve un valor obtenido de MainPlayer según el modo
public final class PlayerValueSupplier implements Function0 {
    /**
     * Mode 0 returns a new request queue and mode 1 returns getDp20Px. Any other value
     * returns isServerStored.
     */
    public final int mode;
    public final MainPlayer player;


    public PlayerValueSupplier(MainPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            default:
                return MainPlayer.isServerStored(player);
            case 0:
                return MainPlayer.createRequestQueue(player);
            case 1:
                return MainPlayer.getDp20Px(player);
        }
    }
}
