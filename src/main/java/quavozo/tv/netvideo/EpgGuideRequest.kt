/*
 * Fetches a URL with GET and hands the body to the listener as text, decoding it as UTF-8 whatever
 * charset the response headers declare.
 */
package quavozo.tv.netvideo

import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.StringRequest

internal class EpgGuideRequest(url: String, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(
    Method.GET, url, listener, errorListener
) {
    /**
     * Cache metadata comes from the response headers; the inherited StringRequest decoding is
     * reached only if the UTF-8 path throws.
     */
    override fun parseNetworkResponse(response: NetworkResponse): Response<String> {
        try {
            return Response.success(
                String(response.data, Charsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (ignored: Exception) {
            // Si falla, se usa la decodificación por defecto de Volley
        }
        return super.parseNetworkResponse(response)
    }
}
