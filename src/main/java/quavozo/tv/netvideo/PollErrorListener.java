package quavozo.tv.netvideo;

import N.N0_2;
import N.y_2;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class PollErrorListener implements Response.ErrorListener, y_2 {
    public final int mode;

    public PollErrorListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (mode) {
            default:
                MainPlayer$iniciarPollPosicionBackend$poll$1.onPollError(error);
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
    public N0_2 r(View view, N0_2 insetsCompat) {
        switch (mode) {
            default:
                return MainWebview.applyWindowInsets(view, insetsCompat);
            case 3:
                return MainSetup.onApplyWindowInsets(view, insetsCompat);
        }
    }
}
