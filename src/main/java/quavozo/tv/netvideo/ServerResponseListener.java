/*
 * Adapts Volley callbacks to MainSetup: a success body is cast to String, which a StringRequest
 * delivers, and errors go to handleError, both with the stored screen.
 */
package quavozo.tv.netvideo;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ServerResponseListener implements Response.Listener, Response.ErrorListener {

    public final MainSetup setup;

    public ServerResponseListener(MainSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        MainSetup.handleError(this.setup, volleyError);
    }

    @Override
    public void onResponse(Object obj) {
        MainSetup.handleResponse(this.setup, (String) obj);
    }
}
