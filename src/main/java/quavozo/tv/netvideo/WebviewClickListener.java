/*
 * Dialog button listener for MainWebview that forwards the dialog and button index to one of two
 * static handlers, chosen by the mode set at construction.
 */
package quavozo.tv.netvideo;

import android.content.DialogInterface;

public final class WebviewClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainWebview webview;

    public WebviewClickListener(MainWebview webview, int i) {
        this.mode = i;
        this.webview = webview;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Mode 0 means reconnect; any other value, not just 1, means cancel.
        switch (this.mode) {
            case 0:
                MainWebview.onReconnectClicked(this.webview, dialogInterface, i);
                return;
            default:
                MainWebview.onCancelClicked(this.webview, dialogInterface, i);
                return;
        }
    }
}
