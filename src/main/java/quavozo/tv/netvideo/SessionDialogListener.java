/*
 * Stateless dialog listener: every button click, with its index, goes to
 * MainPlayer.SessionManagerListenerImpl.dismissDialog.
 */
package quavozo.tv.netvideo;

import android.content.DialogInterface;

public final class SessionDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainPlayer.SessionManagerListenerImpl.dismissDialog(dialogInterface, i);
    }
}
