/*
 * Click listener that casts its target to MainPlayer.EpgGuide in mode 0, or to MainSetup for any
 * other mode, and passes the clicked view to that class's handler.
 */
package quavozo.tv.netvideo;

import android.view.View;

// Listener de clics para la guía EPG (modo 0) o para MainSetup
public final class EpgClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    /**
     * Takes mode first, the reverse of the player listeners, which take the player first.
     */
    public EpgClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                MainPlayer.EpgGuide.onOverlayClick(((MainPlayer.EpgGuide) target), view);
                return;
            default:
                MainSetup.onConfigClick(((MainSetup) target), view);
                return;
        }
    }
}
