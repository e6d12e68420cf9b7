package quavozo.tv.netvideo

import android.content.Context
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Selecciona el host de cast.
 *
 * Cascada secuencial (el primario prevalece cuando responde):
 *
 *   1. Se prueban primario y fallback EN PARALELO (hasta 3s cada uno).
 *   2. Criterio de seleccion:
 *      - Si el primario respondio en los 3s  -> MODO_PRIMARIO (prevalece),
 *        aunque el fallback tambien haya respondido.
 *      - Si el primario NO respondio en 3s   -> se recurre al fallback.
 *        a) Fallback respondio -> MODO_FALLBACK
 *        b) Fallback NO respondio -> MODO_LOCAL (cast del dispositivo)
 *
 * Si hay un modo memorizado de hace menos de 12hs y su host sigue
 * respondiendo, se usa ese modo sin correr la cascada. Si ese host dejo de
 * responder, se recurre a la cascada completa.
 */
object CastHost {

    /** Primario. Prevalece cuando responde. */
    val API_PRIMARIO: String get() = System.getProperty("netvideo.cast.primario", "https://primary.example/cast/api")
    const val APP_ID_PRIMARIO = "YOUR_PRIMARY_CAST_APP_ID"

    /** Fallback. Se recurre si el primario no respondio en 3s. */
    val API_FALLBACK: String get() = System.getProperty("netvideo.cast.fallback", "https://fallback.example/cast/api")
    const val APP_ID_FALLBACK = "YOUR_FALLBACK_CAST_APP_ID"

    /**
     * These are read back from prefs as an int, so changing the numbers changes how a memorized
     * mode is read.
     */
    const val MODO_PRIMARIO = 0
    const val MODO_FALLBACK = 1
    const val MODO_LOCAL    = 2

    @Volatile
    var modo: Int = MODO_PRIMARIO
        private set

    // Se libera cuando determinar termino de decidir
    private val decidido = CountDownLatch(1)

    private const val PREFS_NAME = "cast_state"
    private const val KEY_LAST_TS   = "last_cast_ts"
    private const val KEY_LAST_MODO = "last_cast_modo"

    /**
     * Decide el modo de cast. Si hay un modo memorizado de hace menos de 12hs
     * y su host responde, se usa ese; si no, corre la cascada completa.
     */
    fun determinar(ctx: Context) {
        try {
            val prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val lastTs = prefs.getLong(KEY_LAST_TS, 0L)
            // With nothing saved, lastTs is 0 and the difference is huge, so the memorized path is
            // skipped. 12 h is 43,200,000 ms.
            val hace12hs = System.currentTimeMillis() - lastTs < 12L * 60 * 60 * 1000

            if (hace12hs) {
                val lastModo = prefs.getInt(KEY_LAST_MODO, MODO_PRIMARIO)
                // Any memorized value except MODO_FALLBACK is checked against the primary. A
                // reachable primary therefore also keeps MODO_LOCAL.
                if (alcanzable(if (lastModo == MODO_FALLBACK) API_FALLBACK else API_PRIMARIO)) {
                    modo = lastModo
                    Log.d("CAST_DEBUG", "CastHost: modo memorizado verificado OK (sesion hace <12hs)")
                    return
                }
                Log.d("CAST_DEBUG", "CastHost: host memorizado NO responde, cascada completa")
            }

            // Dos pruebas en PARALELO, una por host.
            val resPrimario = Ref.BooleanRef()
            val resFallback = Ref.BooleanRef()
            val pPrimario = CountDownLatch(1)
            val pFallback = CountDownLatch(1)
            // Both probes start before any wait, so the fallback runs during the primary's wait.
            // The total wait is at most about 6 s.
            Thread(CastLatchTask(resPrimario, pPrimario, 0)).start()
            Thread(CastLatchTask(resFallback, pFallback, 1)).start()

            // Cascada secuencial: el primario manda y prevalece si responde.
            var decision: Int
            // The await result is ignored. On timeout resPrimario is still false, so a late
            // primary answer counts as no answer, and its thread keeps running.
            pPrimario.await(3, TimeUnit.SECONDS)
            if (resPrimario.element) {
                decision = MODO_PRIMARIO   // El primario respondio: prevalece aunque el fallback tambien
            } else {
                // The fallback has been probing since the start, so this adds at most 3 s more.
                pFallback.await(3, TimeUnit.SECONDS) // Verifica si el fallback responde en 3 seg
                decision = if (resFallback.element) MODO_FALLBACK else MODO_LOCAL
            }
            modo = decision
            prefs.edit().putInt(KEY_LAST_MODO, decision).putLong(KEY_LAST_TS, System.currentTimeMillis()).apply()
        } finally {
            // Se libera SIEMPRE (aunque la red falle o se interrumpa el thread)
            // para que esperarDecision no quede esperando una decision que no llega.
            decidido.countDown()
        }
    }

    @JvmStatic
    fun probePrimary(resPrimario: Ref.BooleanRef, pPrimario: CountDownLatch) {
        resPrimario.element = alcanzable(API_PRIMARIO)
        pPrimario.countDown()
    }

    @JvmStatic
    fun probeFallback(resFallback: Ref.BooleanRef, pFallback: CountDownLatch) {
        resFallback.element = alcanzable(API_FALLBACK)
        pFallback.countDown()
    }

    /** URL base activa. */
    fun apiBase(): String = when (modo) {
        MODO_FALLBACK -> API_FALLBACK
        else -> API_PRIMARIO   // PRIMARIO y LOCAL usan la API primaria
    }

    /** APP_ID activa. */
    fun appId(): String = when (modo) {
        MODO_FALLBACK -> APP_ID_FALLBACK
        else          -> APP_ID_PRIMARIO   // PRIMARIO y LOCAL usan la app id primaria
    }

    /** false en MODO_LOCAL (ningun host alcanzable o forzado a local). */
    fun castDisponible(): Boolean = modo != MODO_LOCAL

    /**
     * Espera (con timeout) a que determinar haya decidido. Si el timeout
     * vence, modo queda como estaba.
     */
    fun esperarDecision(timeoutMs: Long) {
        // The latch opens only once. After the first determinar, this returns at once, even during
        // a later determinar. An interrupted wait returns like a timeout.
        try { decidido.await(timeoutMs, TimeUnit.MILLISECONDS) } catch (_: Exception) {}
    }

    /** Fuerza MODO_LOCAL (cast del dispositivo). */
    fun forzarLocal() { modo = MODO_LOCAL }

    /** GET liviano a obtener_tv del host. Un codigo 200..499 cuenta como
     *  "responde". Hasta 2 intentos contiguos (sin dormir) para descartar un
     *  fallo puntual. */
    private fun alcanzable(base: String): Boolean {
        // The worst case per host is 2 tries × (1 s connect + 1 s read), about 4 s. That is longer
        // than the 3 s waits in determinar.
        repeat(2) {
            try {
                val url = URL("$base/obtener_tv.php?token=aaaa1111aaaa1111aaaa1111aaaa1111")
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 1000
                    readTimeout    = 1000
                }
                val code = conn.responseCode  // fuerza la conexion; solo importa el codigo
                conn.disconnect()
                // A 4xx still shows the server answered. A 5xx or an exception counts as a failed
                // try.
                if (code in 200..499) return true
            } catch (_: Exception) {}
        }
        return false
    }
}
