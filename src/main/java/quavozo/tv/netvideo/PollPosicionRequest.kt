/*
 * Requests JSON from a URL with GET and no body; PosicionPollRunnable uses it to read the backend
 * position.
 */
package quavozo.tv.netvideo

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

internal class PollPosicionRequest(url: String, listener: Response.Listener<JSONObject?>?, errorListener: Response.ErrorListener?) : JsonObjectRequest(
    Method.GET, url, null, listener, errorListener
) {
}
