/*
 * Fetches a URL with GET and returns the body as a string, sending a fixed User-Agent and a cookie
 * that describes the device.
 */
package quavozo.tv.netvideo

import android.os.Build

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

internal class HttpApiRequest(url: String, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(
    Method.GET, url, listener, errorListener
) {
    override fun getHeaders(): MutableMap<String, String> {
        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["User-Agent"] = "Netvideo-APP"
        // The cookie is rebuilt on every call from Build values; for example, model M, maker F and
        // SDK 34 give version=M,F,34; type=android.
        hashMap["Cookie"] = "version=" + Build.MODEL + "," + Build.MANUFACTURER + "," + Build.VERSION.SDK_INT + "; type=android"
        return hashMap
    }
}
