package quavozo.tv.netvideo;

import kotlin.jvm.functions.Function1;

import com.android.volley.Response;
import com.android.volley.VolleyError;

// Listener de Volley: la respuesta va a la guía EPG y el error al callback de MainPlayer
public final class EpgResponseListener implements Response.Listener, Response.ErrorListener {
    /**
     * The same target is cast to Function1 on error and to EpgGuide on response. An instance only works
     * for the callback that matches its target's type.
     */
    public final Object target;

    public EpgResponseListener(Object target) {
        this.target = target;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        MainPlayer.onTvCheckError((Function1) target, error);
    }

    @Override
    public void onResponse(Object response) {
        MainPlayer.EpgGuide.parseGuideOnThread(((MainPlayer.EpgGuide) target), (String) response);
    }
}
