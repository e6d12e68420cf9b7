/*
 * Routes Volley errors and window-inset callbacks to static handlers of the player, guide and
 * setup screens, choosing the target by the mode fixed at construction. For errors, mode 0 logs
 * guide download failures and mode 1 logs backend command failures. Every other mode goes to the
 * position poll's handler.
 */
package quavozo.tv.netvideo;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class InsetsErrorListener implements Response.ErrorListener, OnApplyWindowInsetsListener {
    public final int mode;

    public InsetsErrorListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (mode) {
            default:
                PosicionPollRunnable.onPollError(error);
                return;
            case 0:
                MainPlayer.EpgGuide.logDownloadError(error);
                return;
            case 1:
                MainPlayer.onBackendCommandError(error);
        }
    }

    // Aplica los insets de ventana en MainSetup (modo 3) o en MainWebview
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        // Only mode 3 reaches the setup screen; every other mode, the error modes included, goes
        // to the web view.
        switch (mode) {
            default:
                return MainWebview.applyWindowInsets(view, insetsCompat);
            case 3:
                return MainSetup.onApplyWindowInsets(view, insetsCompat);
        }
    }
}
