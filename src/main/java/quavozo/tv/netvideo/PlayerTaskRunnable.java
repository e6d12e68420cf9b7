package quavozo.tv.netvideo;

// Clase: Tarea que ejecuta una acción de MainPlayer según el modo
public final class PlayerTaskRunnable implements Runnable {
    /**
     * Modes 0 to 4 call MainPlayer actions. Any other value restarts playback through
     * PlayerListener.
     */
    public final MainPlayer player;
    public final int mode;

    public PlayerTaskRunnable(MainPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainPlayer.showCastingOnDevice(player);
                return;
            case 1:
                MainPlayer.stopCastSession(player);
                return;
            case 2:
                MainPlayer.onCastPlayStarted(player);
                return;
            case 3:
                MainPlayer.hideBars(player);
                return;
            case 4:
                MainPlayer.awaitCastDecision(player);
                return;
            default:
                PlayerListener.restartPlayback(player);
                return;
        }
    }
}
