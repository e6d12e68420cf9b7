/*
 * Posts the given JSON object as the request body to the URL, and JsonObjectRequest parses the
 * reply into a JSONObject for the listener.
 */
package quavozo.tv.netvideo

import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import org.json.JSONObject

internal class ComandoBackendRequest(jsonRequest: JSONObject?, url: String?, listener: Response.Listener<JSONObject?>?, errorListener: Response.ErrorListener?) : JsonObjectRequest(
    Method.POST, url, jsonRequest, listener,
    errorListener
) {
}
