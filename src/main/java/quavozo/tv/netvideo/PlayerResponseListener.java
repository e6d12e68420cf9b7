/*
 * Routes Volley results and Cast state changes to MainPlayer static handlers, with one mode
 * choosing where a request's success or failure goes; since one instance can be both listener and
 * error listener of a request, its mode must fit both paths.
 */
package quavozo.tv.netvideo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.cast.framework.CastStateListener;

import org.json.JSONObject;

// Clase: Listener de respuestas y errores de red y de cambios de estado de Cast
public final class PlayerResponseListener implements Response.Listener, Response.ErrorListener, CastStateListener {
    public final int mode;
    public final MainPlayer player;


    public PlayerResponseListener(MainPlayer player, int mode) {
        this.mode = mode;
        this.player = player;
    }

    @Override
    public void onCastStateChanged(int i) {
        MainPlayer.applyCastState(this.player, i);
    }

    // Maneja error de red
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        switch (this.mode) {
            default:
                MainPlayer.onPlayerError(this.player, volleyError);
                return;
            case 1:
                MainPlayer.onMetricsError(this.player, volleyError);
                return;
        }
    }

    // Maneja respuesta de red
    @Override
    public void onResponse(Object obj) {
        // Mode 1 has no success case, so its response takes the default String path to
        // onHttpApiUrlReceived; mode 2 casts to JSONObject and throws ClassCastException on any
        // other type.
        switch (this.mode) {
            default:
                MainPlayer.onHttpApiUrlReceived(this.player, (String) obj);
                return;
            case 0:
                MainPlayer.onMetricsResponse(this.player, (String) obj);
                return;
            case 2:
                MainPlayer.onBackendCommandSuccess(this.player, (JSONObject) obj);
                return;

        }
    }
}
