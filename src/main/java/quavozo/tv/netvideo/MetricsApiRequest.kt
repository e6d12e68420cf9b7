/*
 * Fetches a URL with GET as a string, sending the same User-Agent and device cookie as
 * HttpApiRequest.
 */
package quavozo.tv.netvideo

import android.os.Build

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import java.util.HashMap

internal class MetricsApiRequest(url: String, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(
    Method.GET, url, listener, errorListener
) {
    override fun getHeaders(): MutableMap<String, String> {
        // A fresh map is built on each call, so the device values are read per request and only
        // these two headers come from this override.
        val hashMap: MutableMap<String, String> = HashMap()
        hashMap["User-Agent"] = "Netvideo-APP"
        hashMap["Cookie"] = "version=" + Build.MODEL + "," + Build.MANUFACTURER + "," + Build.VERSION.SDK_INT + "; type=android"
        return hashMap
    }
}
