/*
 * Sends a click from a MainPlayer view to one of nine static MainPlayer handlers, chosen by the
 * mode fixed at construction, with the view passed through unchanged; each view needs its own
 * instance with the right mode.
 */
package quavozo.tv.netvideo;

import android.view.View;

// Clase: Reenvía los clics de las vistas de MainPlayer según el modo
public final class PlayerClickListener implements View.OnClickListener {
    /**
     * Modes 0 to 7 each select one MainPlayer handler. Any other value falls through to
     * onBackgroundClick.
     */
    public final int mode;
    public final MainPlayer player;


    /**
     * Argument order is player then mode, the reverse of EpgClickListener, which takes mode first.
     */
    public PlayerClickListener(MainPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            // An out-of-range mode, such as 8 or -1, raises no error; the click reaches
            // onBackgroundClick.
            default:
                MainPlayer.onBackgroundClick(player, view);
                return;
            case 0:
                MainPlayer.onRewindClick(player, view);
                return;
            case 1:
                MainPlayer.onForwardClick(player, view);
                return;
            case 2:
                MainPlayer.onMuteClick(player, view);
                return;
            case 3:
                MainPlayer.onGuideClick(player, view);
                return;
            case 4:
                MainPlayer.onPlayPauseClick(player, view);
                return;
            case 5:
                MainPlayer.onMenuClick(player, view);
                return;
            case 6:
                MainPlayer.onPlayerClick(player, view);
                return;
            case 7:
                MainPlayer.onCastClick(player, view);
                return;
        }
    }
}
