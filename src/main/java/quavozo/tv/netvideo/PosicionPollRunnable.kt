/*
 * Polls the cast backend for the playback position every 30 seconds and applies it to MainPlayer.
 * Each runnable keeps the poll id it was created with. Once backendPosPollId no longer matches
 * that id, both the runnable and any late response stop acting. Polling also ends when backend
 * casting stops, the activity finishes, or no token exists.
 */
package quavozo.tv.netvideo

import android.util.Log

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError

import org.json.JSONObject

/**
 * Consulta periódica a obtener_tv.php mientras el cast por backend está activo.
 * Lee posicion/duracion del backend y las aplica con fijarPosicionBackend.
 * Se reprograma cada 30 s mientras siga siendo el poll vigente.
 */
class PosicionPollRunnable(private val myId: Long, private val player: MainPlayer) : Runnable {
    override fun run() {
        if (myId != player.backendPosPollId) return
        if (!player.castBackendActive || player.isFinishing()) return
        val token = player.tokenCastExistente()
        // Without a token nothing is sent and the runnable is not reposted, so polling stops.
        if (token != null) {
            val url = player.getCastApiBase() + "/obtener_tv.php?token=$token"
            val req = PollPosicionRequest(url,
                Response.Listener<JSONObject?> { resp -> onPollResponse(myId, player, resp!!) },
                InsetsErrorListener(2))
            // The request uses a 3 s timeout with no retries. The next attempt is the 30 s repost,
            // which happens whatever the outcome.
            req.setRetryPolicy(DefaultRetryPolicy(3000, 0, 1f))
            player.getRequestQueue().add(req)
            player.backendPosHandler.postDelayed(this, 30000)
        }
    }

    companion object {
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun onPollError(err: VolleyError?) {
            // Los errores del poll se ignoran
        }

        @JvmStatic
        private fun onPollResponse(myId: Long, player: MainPlayer, resp: JSONObject) {
            // The id is checked again because a reply can arrive after a newer poll has replaced
            // this one.
            if (myId != player.backendPosPollId || !resp.optBoolean("activo", false)) return
            val urlCanal = resp.optString("url_canal", "")
            if (urlCanal.length > 0 && urlCanal != player.file) {

                Log.d("NETVIDEO_DEBUG", "poll posicion: url no coincide (viejo), ignoro correccion")
                return
            }
            // A missing posicion defaults to -1 and is skipped. Seconds become milliseconds: 12.5
            // gives 12500, and a missing duracion gives 0.
            val posSeg = resp.optDouble("posicion", -1.0)
            val duraSeg = resp.optDouble("duracion", 0.0)
            if (posSeg >= 0) {
                player.fijarPosicionBackend((posSeg * 1000).toLong(), (duraSeg * 1000).toLong())
                Log.d("NETVIDEO_DEBUG", "poll posicion backend pos=" + posSeg + "s dur=" + duraSeg + "s")
            }
        }
    }
}
