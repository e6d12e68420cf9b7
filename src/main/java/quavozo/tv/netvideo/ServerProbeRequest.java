/*
 * GET request for the server probe that hands the body as a String to the given listeners and
 * sends its own headers describing the device.
 */
package quavozo.tv.netvideo;

import android.annotation.SuppressLint;
import android.os.Build;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"SetTextI18n"})
public final class ServerProbeRequest extends StringRequest {
    public ServerProbeRequest(String str, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, str, listener, errorListener);
    }

    @Override // com.android.volley.Request
    public Map<String, String> getHeaders() {
        Map map = new HashMap();
        map.put("User-Agent", "Netvideo-APP");
        StringBuilder sb = new StringBuilder("version=");
        sb.append(Build.MODEL);
        sb.append(',');
        sb.append(Build.MANUFACTURER);
        sb.append(',');
        sb.append(Build.VERSION.SDK_INT);
        // The Cookie carries device details: model X, maker Y and SDK 34 give "version=X,Y,34;
        // type=android".
        map.put("Cookie", sb.toString() + "; type=android");
        return map;
    }
}
