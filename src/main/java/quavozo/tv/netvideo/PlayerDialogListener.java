/*
 * Dialog button listener that hands the dialog and the clicked button index to one of four
 * MainPlayer handlers, picked by mode, covering retry and exit for the ConError and GenError
 * dialogs.
 */
package quavozo.tv.netvideo;

import android.content.DialogInterface;

public final class PlayerDialogListener implements DialogInterface.OnClickListener {
    /**
     * Modes 0, 1 and 2 each select one dialog handler. Any other value, including 3, goes to
     * onConErrorExit.
     */
    public final int mode;
    public final MainPlayer player;


    public PlayerDialogListener(MainPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The button index i is not checked here; each handler gets it as given.
        switch (mode) {
            default:
                MainPlayer.onConErrorExit(player, dialogInterface, i);
                return;
            case 0:
                MainPlayer.onConErrorRetry(player, dialogInterface, i);
                return;
            case 1:
                MainPlayer.onGenErrorRetry(player, dialogInterface, i);
                return;
            case 2:
                MainPlayer.onGenErrorExit(player, dialogInterface, i);
                return;
        }
    }
}
