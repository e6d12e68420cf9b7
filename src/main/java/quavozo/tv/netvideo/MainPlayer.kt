/*
 * Plays a video chosen elsewhere. It asks the backend whether a TV is active, fetches the stream
 * details from the URL in the intent, and then either plays them in an ExoPlayer or drives the TV
 * through a Cast session or backend commands. For live channels it also shows a program guide
 * overlay. A single main-looper Handler carries the one-second ticker, the controls' auto-hide,
 * the backend position poll and the guide's timers, and onDestroy clears all of them.
 * castBackendActive and positionMs are the shared state that decide whether the controls act on
 * the local player or on the TV.
 */
package quavozo.tv.netvideo

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.SessionManagerListener

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.internal.Ref

import org.json.JSONObject

import task.core.FailureListener
import task.core.SuccessListener
import task.core.TaskExecutors

/**
 * Reproductor: pide al servidor el video elegido en la web, lo reproduce con Media3 o lo envía
 * al TV (Cast o backend de cast) y muestra la guía de programación de la TV en vivo.
 */
@Suppress("UNCHECKED_CAST")
class MainPlayer : AppCompatActivity() {

    /**
     * Null until initializePlayer builds it and again after onDestroy releases it; requestVideo
     * reads a non-null player as local playback already running.
     */
    var exoPlayer: ExoPlayer? = null
    var castPlay: View? = null
    var progress: ProgressBar? = null
    /**
     * Stream URL taken from the server reply. It is the local media item, the url sent with every
     * backend command and Cast message, and the key that focusCurrentChannel looks up among the
     * guide's channels.
     */
    var file: String? = null
    /**
     * Playback position in milliseconds, saved when casting starts and used to resume when it
     * stops.
     */
    var positionMs = 0
    var isLiveTv = false
    /**
     * Both counters are set back to zero when the user picks retry in the error dialog.
     */
    var seekErrorCount = 0
    var liveErrorCount = 0
    /**
     * When true, play, pause, seeks and the seek bar send backend commands instead of touching the
     * ExoPlayer, and the ticker stops updating the bar.
     */
    var castBackendActive = false
    /**
     * Raised before each backend position poll starts and again in onDestroy and stopCastSession,
     * so the newest value belongs to the latest poll or to none.
     */
    var backendPosPollId = 0L
    /**
     * Main-looper handler shared by the ticker, the auto-hide, the backend poll and the guide
     * timers; onDestroy removes everything queued on it at once.
     */
    val backendPosHandler = Handler(Looper.getMainLooper())

    private lateinit var playerView: PlayerView
    private lateinit var commandBar: View
    private lateinit var castBar: View
    private lateinit var titulo: TextView
    private lateinit var btnCast: View
    private lateinit var btnMute: View
    private lateinit var backgroundImage: View
    private lateinit var castText: TextView
    private lateinit var seekBar: SeekBar
    private lateinit var timeCurrent: TextView
    private lateinit var timeTotal: TextView
    private lateinit var principal: FrameLayout

    /**
     * Server endpoint from the intent extra url, empty when the extra is missing; both the first
     * request and every connection retry fetch it.
     */
    private var apiUrl = ""
    /**
     * Guide URL from the server reply; when it is empty, onGuideClick refuses to open the guide.
     */
    private var epg = ""
    private var muted = false
    /**
     * Pause state known only from the commands sent; play/pause flips it in backend mode and
     * stopCastSession clears it.
     */
    private var backendPaused = false
    private var castContext: CastContext? = null
    private var castSession: CastSession? = null
    private var stateListener: PlayerResponseListener? = null
    private var sessionListener: SessionManagerListenerImpl? = null
    private var guide: EpgGuide? = null
    /**
     * Kept as one instance so that removeCallbacks, which matches by identity, can cancel a
     * pending hide before a new one is posted.
     */
    private val autoHide = PlayerTaskRunnable(this, 3)
    /**
     * Both values are computed on first access and then reused for the activity's whole life.
     */
    private val requestQueue = lazy(PlayerValueSupplier(this, 0))
    private val serverStored = lazy(PlayerValueSupplier(this, 2))

    // Actualiza la barra y los tiempos de la reproducción local cada segundo
    private val ticker = object : Runnable {
        override fun run() {
            val player = exoPlayer
            // ExoPlayer reports a negative duration while the length is still unknown, so the bar
            // updates only once a real length exists, and never while the TV is playing.
            if (player != null && !castBackendActive && player.duration > 0) {
                mostrarTiempos(player.currentPosition, player.duration)
            }
            // The ticker reposts itself on every run whatever the state, so the loop lasts until
            // onDestroy clears the handler.
            backendPosHandler.postDelayed(this, 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_player)
        // The insets controller needs API 30; on older systems the bars are left as they are.
        if (Build.VERSION.SDK_INT >= 30) {
            window.insetsController?.let {
                it.hide(WindowInsets.Type.systemBars())
                WindowInsetsHelper.setBarsBehavior(it)
            }
        }
        // Published for onReceiverMessage, which is static and has no activity reference of its
        // own.
        current = this
        principal = findViewById(R.id.Principal)
        playerView = findViewById(R.id.player_view)
        backgroundImage = findViewById(R.id.background_image)
        progress = findViewById(R.id.progressBar)
        commandBar = findViewById(R.id.CommandBarT)
        titulo = findViewById(R.id.Titulo)
        castBar = findViewById(R.id.Cast_bar)
        castPlay = findViewById(R.id.Btn_Cast_play)
        timeCurrent = findViewById(R.id.Cast_time_current)
        seekBar = findViewById(R.id.Cast_seekbar)
        timeTotal = findViewById(R.id.Cast_time_total)
        btnMute = findViewById(R.id.Btn_Cast_mute)
        btnCast = findViewById(R.id.Btn_Cast)
        castText = findViewById(R.id.Cast_text)
        apiUrl = intent.getStringExtra("url") ?: ""

        findViewById<View>(R.id.Btn_Cast_rewind).setOnClickListener(PlayerClickListener(this, 0))
        findViewById<View>(R.id.Btn_Cast_seek).setOnClickListener(PlayerClickListener(this, 1))
        btnMute.setOnClickListener(PlayerClickListener(this, 2))
        findViewById<View>(R.id.Btn_Cast_menu).setOnClickListener(PlayerClickListener(this, 3))
        castPlay!!.setOnClickListener(PlayerClickListener(this, 4))
        findViewById<View>(R.id.Btn_Menu).setOnClickListener(PlayerClickListener(this, 5))
        playerView.setOnClickListener(PlayerClickListener(this, 6))
        btnCast.setOnClickListener(PlayerClickListener(this, 7))
        backgroundImage.setOnClickListener(PlayerClickListener(this, 8))
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(bar: SeekBar) {}
            // The seek waits until the thumb is released, so a drag yields one command or one
            // seek. In backend mode the new millisecond value becomes positionMs before it is
            // sent.
            override fun onStopTrackingTouch(bar: SeekBar) {
                if (castBackendActive) {
                    positionMs = bar.progress
                    enviarComando("posicion")
                } else {
                    exoPlayer?.seekTo(bar.progress.toLong())
                }
            }
        })

        // Shown while loading; onCastPlayStarted and the backend branch of onHttpApiUrlReceived
        // hide it.
        progress!!.visibility = View.VISIBLE
        // Starts from the no-devices state, which hides the cast button unless a TV token is
        // already stored.
        applyCastState(this, CastState.NO_DEVICES_AVAILABLE)
        backendPosHandler.post(ticker)
        Thread(PlayerTaskRunnable(this, 4)).start()
    }

    override fun onDestroy() {
        // Drops the ticker, auto-hide, poll and guide runnables together; each one holds this
        // activity and would otherwise keep firing after it is gone.
        backendPosHandler.removeCallbacksAndMessages(null)
        backendPosPollId++
        stateListener?.let { castContext?.removeCastStateListener(it) }
        sessionListener?.let { castContext?.sessionManager?.removeSessionManagerListener(it, CastSession::class.java) }
        exoPlayer?.release()
        exoPlayer = null
        // Cleared only while it still points here, so destroying an older instance does not unset
        // a newer one that has already registered.
        if (current === this) current = null
        super.onDestroy()
    }

    /** Hay una sesión Cast o el backend está reproduciendo el video. */
    fun isCasting(): Boolean = castSession != null || castBackendActive

    /**
     * Cancels any pending hide so the bars stay visible until scheduleAutoHide starts a new
     * countdown.
     */
    fun visibleButton() {
        backendPosHandler.removeCallbacks(autoHide)
        commandBar.visibility = View.VISIBLE
        castBar.visibility = View.VISIBLE
    }

    /**
     * Removing first restarts the five-second countdown instead of stacking hides, so each call
     * leaves exactly one hide pending.
     */
    fun scheduleAutoHide() {
        backendPosHandler.removeCallbacks(autoHide)
        backendPosHandler.postDelayed(autoHide, 5000)
    }

    /**
     * Pauses local playback and shows a dialog that back presses and outside taps cannot dismiss;
     * retry resets both error counters.
     */
    fun genError(msg: String) {
        exoPlayer?.pause()
        AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("Reintentar", PlayerDialogListener(this, 1))
            .setNegativeButton("Salir", PlayerDialogListener(this, 2))
            .show()
    }

    /**
     * Null when no TV has been paired; enviarComando, applyCastState, onCastClick and
     * recoverCastBackend all branch on it.
     */
    fun tokenCastExistente(): String? = getSharedPreferences("cast_state", MODE_PRIVATE).getString("token", null)

    fun getCastApiBase(): String = CastHost.apiBase()

    fun getRequestQueue(): RequestQueue = requestQueue.value as RequestQueue

    /**
     * Stores a position reported for the TV, so the next relative seek or command starts from what
     * the TV reported.
     */
    fun fijarPosicionBackend(posMs: Long, durMs: Long) {
        positionMs = posMs.toInt()
        mostrarTiempos(posMs, durMs)
    }

    /**
     * The seek bar works directly in milliseconds, and its maximum is reset to the duration on
     * every update.
     */
    private fun mostrarTiempos(posMs: Long, durMs: Long) {
        seekBar.max = durMs.toInt()
        seekBar.progress = posMs.toInt()
        timeCurrent.text = formatTime(posMs)
        timeTotal.text = formatTime(durMs)
    }

    /**
     * Minutes are not wrapped into hours: 3,725,000 ms is 62 minutes and 5 seconds, shown as
     * 62:05.
     */
    private fun formatTime(ms: Long): String = String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60)

    /**
     * Requires file to be set. The new player inherits the mute state and starts from positionMs,
     * for example after a cast ends, and it plays as soon as it is ready.
     */
    private fun initializePlayer() {
        val player = ExoPlayer.Builder(this).build()
        exoPlayer = player
        playerView.player = player
        player.addListener(PlayerListener(this))
        player.volume = if (muted) 0f else 1f
        player.setMediaItem(MediaItem.fromUri(file!!))
        player.seekTo(positionMs.toLong())
        player.prepare()
        player.playWhenReady = true
    }

    private fun mostrarCast(texto: String) {
        // Saves the local position before pausing, so stopCastSession can resume from the same
        // point.
        exoPlayer?.let { positionMs = it.currentPosition.toInt(); it.pause() }
        backgroundImage.visibility = View.VISIBLE
        castText.text = texto
        castText.visibility = View.VISIBLE
        btnCast.setBackgroundResource(R.drawable.ic_cast_connected)
    }

    /**
     * Retry requests the same endpoint again without redoing the TV check, so castBackendActive
     * keeps its value.
     */
    private fun conexionError() {
        AlertDialog.Builder(this)
            .setTitle("Sin conexión")
            .setMessage("No se pudo obtener el video del servidor.")
            .setCancelable(false)
            .setPositiveButton("Reintentar", PlayerDialogListener(this, 0))
            .setNegativeButton("Salir", PlayerDialogListener(this, 3))
            .show()
    }

    private fun enviarComando(comando: String) {
        // Without a stored token nothing is sent, so every backend command silently does nothing.
        val token = tokenCastExistente() ?: return
        // positionMs is divided by 1000.0, so 95500 ms goes out as 95.5 seconds.
        val body = JSONObject().put("token", token).put("comando", comando).put("url", file).put("posicion", positionMs / 1000.0)
        getRequestQueue().add(ComandoBackendRequest(body, getCastApiBase() + "/comando.php", PlayerResponseListener(this, 2) as Response.Listener<JSONObject?>, InsetsErrorListener(1)))
    }

    private fun iniciarPollPosicionBackend() {
        // The pre-increment gives the new poll an id that no earlier poll holds.
        backendPosHandler.post(PosicionPollRunnable(++backendPosPollId, this))
    }

    private fun verificarTvActiva(callback: (Boolean) -> Any?) {
        val url = getCastApiBase() + "/obtener_tv.php?token=" + tokenCastExistente()
        // A reply without activo counts as an inactive TV. The token is read again here, and both
        // callers check that it exists first.
        getRequestQueue().add(TvActivaRequest(url, Response.Listener<JSONObject?> { resp -> callback(resp!!.optBoolean("activo", false)) }, EpgResponseListener(callback)))
    }

    /**
     * Example in backend mode: at 5000 ms, a ten-second rewind clamps to 0 and sends posicion 0.0.
     * Locally the clamp also stops at 0, but nothing caps a forward seek.
     */
    private fun seekRelativo(deltaMs: Int) {
        if (castBackendActive) {
            positionMs = maxOf(0, positionMs + deltaMs)
            enviarComando("posicion")
        } else {
            exoPlayer?.let { it.seekTo(maxOf(0L, it.currentPosition + deltaMs)) }
        }
    }

    /** La sesión Cast: envía el video al receptor y vuelve a lo local cuando termina. */
    class SessionManagerListenerImpl(private val player: MainPlayer) : SessionManagerListener<CastSession> {
        /**
         * Starting a session and resuming one both go through conectado, so a resumed session has
         * the video sent to it again.
         */
        override fun onSessionStarted(session: CastSession, sessionId: String) = conectado(session)

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) = conectado(session)

        /**
         * The framework's failure code appears unchanged in the dialog text.
         */
        override fun onSessionStartFailed(session: CastSession, error: Int) {
            AlertDialog.Builder(player)
                .setTitle("Cast")
                .setMessage("No se pudo conectar con el dispositivo ($error).")
                .setPositiveButton("Aceptar", SessionDialogListener())
                .show()
        }

        override fun onSessionEnded(session: CastSession, error: Int) {
            // The end of a session is handed to the UI thread before the player is touched.
            player.runOnUiThread(PlayerTaskRunnable(player, 1))
        }

        private fun conectado(session: CastSession) {
            player.castSession = session
            // The local position is captured before the message is built; integer division then
            // sends whole seconds, so 61900 ms becomes 61.
            player.exoPlayer?.let { player.positionMs = it.currentPosition.toInt() }
            // Callbacks are registered on the same custom namespace the message uses, before the
            // message is sent.
            session.setMessageReceivedCallbacks(NAMESPACE, CastMessageListener())
            val msg = JSONObject().put("url", player.file).put("posicion", player.positionMs / 1000).put("titulo", player.titulo.text.toString())
            session.sendMessage(NAMESPACE, msg.toString())
            player.runOnUiThread(PlayerTaskRunnable(player, 0))
        }

        companion object {
            @JvmStatic
            fun dismissDialog(dialog: DialogInterface, which: Int) {
                dialog.dismiss()
            }
        }
    }

    /** Guía de programación: una capa sobre Principal con una fila por canal. */
    class EpgGuide(val player: MainPlayer) {
        /**
         * Start and end hold milliseconds, because parseAndApply multiplies the server's seconds
         * by 1000.
         */
        class Prog(val start: Long?, val end: Long?, val title: String)

        private val overlay = ScrollView(player)
        private val rows = LinearLayout(player)
        /**
         * Keyed by channel URL, so the channel whose URL equals the current file can be focused.
         */
        private val channelViews = HashMap<String, TextView>()
        /**
         * Each row's scroll view paired with its program cells in list order; scrollToCurrent
         * walks these pairs.
         */
        private val scrolls = ArrayList<Pair<HorizontalScrollView, List<Pair<Prog, View>>>>()
        /**
         * Set only after applyEpg has built the rows; until then, abrir downloads the guide again
         * instead of showing it.
         */
        private var loaded = false
        /**
         * Counts one-second ticks without interaction; show and touches reset it, and a count of
         * ten hides the overlay.
         */
        private var idleSeconds = 0

        /**
         * The overlay is attached to Principal once, hidden, when the guide is created;
         * onGuideClick creates a single instance and reuses it afterwards.
         */
        init {
            rows.orientation = LinearLayout.VERTICAL
            overlay.addView(rows)
            overlay.setBackgroundColor(0xDD000000.toInt())
            overlay.visibility = View.GONE
            overlay.setOnTouchListener(EpgTouchListener(0, this))
            overlay.setOnClickListener(EpgClickListener(0, this))
            player.principal.addView(overlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }

        fun abrir() {
            if (loaded) {
                show(this)
            } else {
                player.getRequestQueue().add(EpgGuideRequest(player.epg, EpgResponseListener(this) as Response.Listener<String?>, InsetsErrorListener(0)))
            }
        }

        private fun ocultar() {
            overlay.visibility = View.GONE
        }

        companion object {
            @JvmStatic
            fun parseGuideOnThread(g: EpgGuide, text: String) {
                // Parsing runs on a fresh thread so the guide JSON is not parsed on the UI thread.
                Thread(DispatchTask(g, text, 0)).start()
            }

            @JvmStatic
            fun parseAndApply(g: EpgGuide, text: String) {
                // A LinkedHashMap keeps the channels in server order; a repeated name and URL pair
                // replaces the earlier list but keeps its place.
                val map = LinkedHashMap<Pair<String, String>, List<Prog>>()
                val canales = JSONObject(text).getJSONArray("canales")
                for (i in 0 until canales.length()) {
                    val canal = canales.getJSONObject(i)
                    val programas = canal.getJSONArray("programas")
                    val list = ArrayList<Prog>()
                    for (j in 0 until programas.length()) {
                        val p = programas.getJSONObject(j)
                        // Times arrive in seconds, so inicio 3600 becomes 3,600,000 ms.
                        list.add(Prog(p.getLong("inicio") * 1000, p.getLong("fin") * 1000, p.getString("titulo")))
                    }
                    // Each list is sorted with ProgStartComparator before its cells are laid out
                    // in that order.
                    list.sortWith(ProgStartComparator())
                    map[Pair(canal.getString("nombre"), canal.getString("url"))] = list
                }
                // Views may only be built on the UI thread, so the map is handed back through the
                // main-looper handler.
                g.player.backendPosHandler.post(DispatchTask(g, map, 1))
            }

            @JvmStatic
            fun applyEpg(g: EpgGuide, map: HashMap<Pair<String, String>, List<Prog>>) {
                // All guide sizes derive from this one value: at 40 px, names are 240 by 120,
                // cells are 400 by 120, and the side padding is 20.
                val dp20 = PlayerValueSupplier(g.player, 1).invoke() as Int
                // Formats in the device's default time zone; Locale.US only fixes the digits.
                val hora = SimpleDateFormat("HH:mm", Locale.US)
                for ((canal, progs) in map) {
                    val row = LinearLayout(g.player)
                    val name = TextView(g.player)
                    name.text = canal.first
                    name.isFocusable = true
                    name.setPadding(dp20 / 2, 0, dp20 / 2, 0)
                    name.gravity = Gravity.CENTER_VERTICAL
                    row.addView(name, LinearLayout.LayoutParams(dp20 * 6, dp20 * 3))
                    val scroll = HorizontalScrollView(g.player)
                    scroll.setOnTouchListener(EpgTouchListener(0, g))
                    val line = LinearLayout(g.player)
                    val cells = ArrayList<Pair<Prog, View>>()
                    for (p in progs) {
                        val cell = TextView(g.player)
                        cell.text = hora.format(Date(p.start!!)) + " " + p.title
                        cell.setPadding(dp20 / 2, 0, dp20 / 2, 0)
                        cell.gravity = Gravity.CENTER_VERTICAL
                        line.addView(cell, LinearLayout.LayoutParams(dp20 * 10, dp20 * 3))
                        cells.add(Pair(p, cell))
                    }
                    scroll.addView(line)
                    row.addView(scroll)
                    g.rows.addView(row)
                    g.channelViews[canal.second] = name
                    g.scrolls.add(Pair(scroll, cells))
                }
                // Marks the guide as ready before the follow-up task runs, so later opens skip the
                // download.
                g.loaded = true
                EpgGuideTask(g, 2).run()
            }

            @JvmStatic
            fun show(g: EpgGuide) {
                // Showing resets the idle count and starts a fresh one-second chain with an
                // EpgGuideTask of the same mode that tickAutohide reposts.
                g.overlay.visibility = View.VISIBLE
                g.idleSeconds = 0
                g.player.backendPosHandler.post(EpgGuideTask(g, 1))
                g.player.backendPosHandler.post(EpgGuideTask(g, 0))
                g.player.backendPosHandler.postDelayed(EpgGuideTask(g, 3), 1000)
            }

            @JvmStatic
            fun focusCurrentChannel(g: EpgGuide) {
                // If the current stream is not one of the channel URLs, nothing is focused.
                g.channelViews[g.player.file]?.requestFocus()
            }

            @JvmStatic
            fun scrollToCurrent(g: EpgGuide) {
                val now = System.currentTimeMillis()
                for ((scroll, cells) in g.scrolls) {
                    // A program is on air when start <= now < end, so one that ends exactly now is
                    // skipped; rows with no match keep their scroll position.
                    val onAir = cells.firstOrNull { (p, _) -> p.start!! <= now && now < p.end!! } ?: continue
                    scroll.scrollTo(onAir.second.left, 0)
                }
            }

            @JvmStatic
            fun tickAutohide(g: EpgGuide) {
                // A hidden overlay ends the tick chain, so hiding it by a click leaves no timer
                // running.
                if (g.overlay.visibility != View.VISIBLE) return
                // The tenth tick without a reset hides the overlay, about ten seconds after the
                // last touch or show.
                if (++g.idleSeconds >= 10) {
                    g.ocultar()
                } else {
                    g.player.backendPosHandler.postDelayed(EpgGuideTask(g, 3), 1000)
                }
            }

            @JvmStatic
            fun onScrollTouch(g: EpgGuide, v: View, ev: MotionEvent): Boolean {
                g.idleSeconds = 0
                // Returning false lets the scroll view still handle the touch; the reset only
                // postpones hiding.
                return false
            }

            @JvmStatic
            fun onOverlayClick(g: EpgGuide, v: View) {
                g.ocultar()
            }

            @JvmStatic
            fun logDownloadError(error: VolleyError) {
                Log.w("NETVIDEO_DEBUG", "EPG: no se pudo descargar la guía", error)
            }
        }
    }

    companion object {
        /**
         * Custom message channel; the receiver must listen on exactly this string for messages to
         * arrive.
         */
        const val NAMESPACE = "urn:x-cast:quavozo.tv.netvideo"

        /**
         * The live activity for static callbacks, or null when none exists.
         */
        private var current: MainPlayer? = null

        @JvmStatic
        fun awaitCastDecision(p: MainPlayer) {
            // The shared flag is created after CastHost returns. One task then runs on the UI
            // thread at once and another is queued five seconds later, both holding the same flag.
            CastHost.esperarDecision(4000)
            val ref = Ref.BooleanRef()
            p.runOnUiThread(PlayerCastTask(ref, p, 1))
            p.backendPosHandler.postDelayed(PlayerCastTask(ref, p, 0), 5000)
        }

        @JvmStatic
        fun recoverCastBackend(ref: Ref.BooleanRef, p: MainPlayer) {
            // The Cast framework is set up only when CastHost reports it available; the TV check
            // below runs either way.
            if (CastHost.castDisponible()) {
                val task = CastContext.getSharedInstance(p, TaskExecutors.executor)
                task.addOnSuccessListener(SuccessListener { result ->
                    val ctx = result as CastContext
                    p.castContext = ctx
                    // The listeners are kept in fields so that onDestroy can unregister them from
                    // the same context.
                    p.stateListener = PlayerResponseListener(p, 2).also { ctx.addCastStateListener(it) }
                    p.sessionListener = SessionManagerListenerImpl(p).also { ctx.sessionManager.addSessionManagerListener(it, CastSession::class.java) }
                    // Applies the context's current state at once instead of waiting for the first
                    // change.
                    applyCastState(p, ctx.castState)
                })
                task.addOnFailureListener(FailureListener { CastHost.forzarLocal() })
            }
            // Without a token there is no TV to ask, so a false result is reported at once and
            // leads to local playback unless a result has already arrived.
            if (p.tokenCastExistente() != null) {
                p.verificarTvActiva(ConditionalCallback(ref, p, 0))
            } else {
                handleCastBackendResult(ref, p, false)
            }
        }

        @JvmStatic
        fun handleCastBackendResult(ref: Ref.BooleanRef, p: MainPlayer, activa: Boolean): Any {
            // The first result wins. If the TV check answers true first, a later
            // onCastCheckTimeout finds the flag set and does nothing; likewise, a reply that
            // arrives after the timeout is ignored.
            if (ref.element) return Unit
            ref.element = true
            return requestVideo(p, activa)
        }

        @JvmStatic
        fun onCastCheckTimeout(ref: Ref.BooleanRef, p: MainPlayer) {
            handleCastBackendResult(ref, p, false)
        }

        @JvmStatic
        fun requestVideo(p: MainPlayer, activa: Boolean): Any {
            // If the TV is inactive and a local player is already running, this only shows a
            // toast; with no player yet, the video is fetched for local playback.
            if (!activa && p.exoPlayer != null) {
                Toast.makeText(p, "No hay un TV encendido", Toast.LENGTH_SHORT).show()
                return Unit
            }
            p.castBackendActive = activa
            return requestVideoAt(p, p.apiUrl)
        }

        @JvmStatic
        fun requestVideoAt(p: MainPlayer, url: String): Any {
            p.getRequestQueue().add(HttpApiRequest(url, PlayerResponseListener(p, 1) as Response.Listener<String?>, PlayerResponseListener(p, 0)))
            return Unit
        }

        @JvmStatic
        fun onHttpApiUrlReceived(p: MainPlayer, body: String) {
            // Malformed JSON and a missing or empty url both end in the connection dialog.
            val json = try { JSONObject(body) } catch (e: Exception) { null }
            val url = json?.optString("url", "") ?: ""
            if (json == null || url.isEmpty()) {
                p.conexionError()
                return
            }
            p.file = url
            p.titulo.text = json.optString("titulo", "")
            p.isLiveTv = json.optBoolean("tv", false)
            p.epg = json.optString("epg", "")
            // Reports the play to the configured server only when a server address is stored. The
            // stream URL is URL-encoded, so a space becomes a plus.
            if (p.serverStored.value as Boolean) {
                val userver = p.getSharedPreferences("config", MODE_PRIVATE).getString("userver", "")
                val metrica = userver + "/APP/?netvideo_app&metrica=reproduccion&url=" + URLEncoder.encode(url, "UTF-8")
                p.getRequestQueue().add(MetricsApiRequest(metrica, PlayerResponseListener(p, 0) as Response.Listener<String?>, PlayerResponseListener(p, 1)))
            }
            // In backend mode no local player is built: the TV is sent reproducir and a position
            // poll is started instead.
            if (p.castBackendActive) {
                p.progress!!.visibility = View.GONE
                p.mostrarCast(p.getString(R.string.reproduciendo_en_tv))
                p.enviarComando("reproducir")
                p.iniciarPollPosicionBackend()
            } else {
                p.initializePlayer()
            }
        }

        @JvmStatic
        fun onPlayerError(p: MainPlayer, error: VolleyError) {
            Log.w("NETVIDEO_DEBUG", "HTTP API: error", error)
            p.conexionError()
        }

        @JvmStatic
        fun onMetricsResponse(p: MainPlayer, body: String) {
            Log.d("NETVIDEO_DEBUG", "metrica enviada: $body")
        }

        @JvmStatic
        fun onMetricsError(p: MainPlayer, error: VolleyError) {
            Log.w("NETVIDEO_DEBUG", "metrica: error", error)
        }

        @JvmStatic
        fun isServerStored(p: MainPlayer): Boolean = !p.getSharedPreferences("config", MODE_PRIVATE).getString("userver", "").isNullOrEmpty()

        /**
         * Built on the application context so that the queue does not hold this activity.
         */
        @JvmStatic
        fun createRequestQueue(p: MainPlayer): RequestQueue = Volley.newRequestQueue(p.applicationContext)

        /**
         * The result is truncated: density 1.5 gives 30 and density 1.33 gives 26.
         */
        @JvmStatic
        fun getDp20Px(p: MainPlayer): Int = (20 * p.resources.displayMetrics.density).toInt()

        /**
         * Retries with the endpoint from the intent and keeps the current backend flag.
         */
        @JvmStatic
        fun onConErrorRetry(p: MainPlayer, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            requestVideoAt(p, p.apiUrl)
        }

        @JvmStatic
        fun onConErrorExit(p: MainPlayer, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            p.finish()
        }

        @JvmStatic
        fun onGenErrorRetry(p: MainPlayer, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            p.seekErrorCount = 0
            p.liveErrorCount = 0
            p.backendPosHandler.post(PlayerTaskRunnable(p, 5))
        }

        @JvmStatic
        fun onGenErrorExit(p: MainPlayer, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            p.finish()
        }

        @JvmStatic
        fun hideBars(p: MainPlayer) {
            p.commandBar.visibility = View.GONE
            p.castBar.visibility = View.GONE
        }

        /** Play/pausa; con el backend activo envía el comando al TV. */
        @JvmStatic
        fun onPlayPauseClick(p: MainPlayer, v: View) {
            // The backend pause state flips before any reply arrives; only the play icon is set
            // here, and only when pausing.
            if (p.castBackendActive) {
                p.backendPaused = !p.backendPaused
                p.enviarComando(if (p.backendPaused) "pausa" else "continuar")
                if (p.backendPaused) v.setBackgroundResource(com.google.android.gms.cast.framework.R.drawable.cast_ic_expanded_controller_play)
            } else {
                // Locally the toggle is playWhenReady, so a paused player keeps its position.
                p.exoPlayer?.let { it.playWhenReady = !it.playWhenReady }
            }
        }

        /**
         * Seeks ten seconds back, and onForwardClick ten forward, through seekRelativo, which
         * picks backend or local.
         */
        @JvmStatic
        fun onRewindClick(p: MainPlayer, v: View) = p.seekRelativo(-10000)

        @JvmStatic
        fun onForwardClick(p: MainPlayer, v: View) = p.seekRelativo(10000)

        @JvmStatic
        fun onMuteClick(p: MainPlayer, v: View) {
            // Mute is local only: initializePlayer reuses the flag for new players, and nothing is
            // sent to the TV.
            p.muted = !p.muted
            p.exoPlayer?.volume = if (p.muted) 0f else 1f
            v.setBackgroundResource(if (p.muted) R.drawable.ic_volume_off else R.drawable.ic_volume_on)
        }

        @JvmStatic
        fun onGuideClick(p: MainPlayer, v: View) {
            // The guide needs both a live channel and a guide URL from the server reply.
            if (!p.isLiveTv || p.epg.isEmpty()) {
                Toast.makeText(p, "La guía solo está disponible en TV en vivo", Toast.LENGTH_SHORT).show()
                return
            }
            (p.guide ?: EpgGuide(p).also { p.guide = it }).abrir()
        }

        @JvmStatic
        fun onMenuClick(p: MainPlayer, v: View) {
            p.finish()
        }

        @JvmStatic
        fun onPlayerClick(p: MainPlayer, v: View) {
            // The cast bar's visibility serves as the toggle state. The countdown starts only
            // while the player is playing, so a paused video keeps its controls.
            if (p.castBar.visibility == View.VISIBLE) {
                p.backendPosHandler.removeCallbacks(p.autoHide)
                hideBars(p)
            } else {
                p.visibleButton()
                if (p.exoPlayer?.isPlaying == true) p.scheduleAutoHide()
            }
        }

        /** Btn_Cast: corta el cast en curso, o con un TV conocido le envía el video. */
        @JvmStatic
        fun onCastClick(p: MainPlayer, v: View) {
            if (p.isCasting()) {
                stopCastSession(p)
            } else if (p.tokenCastExistente() != null) {
                p.verificarTvActiva(PlayerValueFunction(p, 1))
            }
        }

        @JvmStatic
        fun onBackgroundClick(p: MainPlayer, v: View) {
            p.visibleButton()
        }

        @JvmStatic
        fun showCastingOnDevice(p: MainPlayer) {
            // A missing session or device name leaves the device name empty in the message.
            val device = p.castSession?.castDevice?.friendlyName ?: ""
            p.mostrarCast(p.getString(R.string.cast_reproduciendo_en, device))
        }

        @JvmStatic
        fun stopCastSession(p: MainPlayer) {
            // detener is sent while the flag is still true; the flag and pause state are then
            // cleared and the poll id is bumped.
            if (p.castBackendActive) p.enviarComando("detener")
            p.castBackendActive = false
            p.backendPaused = false
            p.backendPosPollId++
            val session = p.castSession
            // The field is cleared before the session ends, so isCasting already reports false
            // while the end callbacks run.
            p.castSession = null
            if (session != null) p.castContext?.sessionManager?.endCurrentSession(true)
            p.backgroundImage.visibility = View.GONE
            p.castText.visibility = View.GONE
            p.btnCast.setBackgroundResource(R.drawable.ic_cast)
            val player = p.exoPlayer
            // Builds a player if playback never started locally; otherwise it resumes the existing
            // one from positionMs.
            if (player == null) {
                p.initializePlayer()
            } else {
                player.seekTo(p.positionMs.toLong())
                player.play()
            }
        }

        @JvmStatic
        fun onCastPlayStarted(p: MainPlayer) {
            p.castPlay!!.setBackgroundResource(com.google.android.gms.cast.framework.R.drawable.cast_ic_expanded_controller_pause)
            p.progress!!.visibility = View.GONE
        }

        @JvmStatic
        fun onReceiverMessage(device: CastDevice, namespace: String, message: String) {
            // Messages that arrive with no live activity are dropped.
            val p = current ?: return
            // Invalid JSON or a missing token gives an empty token, which is ignored.
            val token = try { JSONObject(message).optString("token", "") } catch (e: Exception) { "" }
            if (token.isEmpty()) return
            // The token is saved where tokenCastExistente reads it, so later launches see a paired
            // TV; playback then moves to backend mode.
            p.getSharedPreferences("cast_state", MODE_PRIVATE).edit().putString("token", token).apply()
            p.castBackendActive = true
            p.enviarComando("reproducir")
            p.iniciarPollPosicionBackend()
        }

        @JvmStatic
        fun applyCastState(p: MainPlayer, state: Int) {
            // The button hides only when no devices exist and no TV token is stored. The connected
            // icon shows while casting by either path, or when the framework reports a connection.
            val hidden = state == CastState.NO_DEVICES_AVAILABLE && p.tokenCastExistente() == null
            p.btnCast.visibility = if (hidden) View.GONE else View.VISIBLE
            p.btnCast.setBackgroundResource(if (p.isCasting() || state == CastState.CONNECTED) R.drawable.ic_cast_connected else R.drawable.ic_cast)
        }

        @JvmStatic
        fun onTvCheckError(callback: (Boolean) -> Any?, error: VolleyError) {
            // A failed check counts as an inactive TV.
            callback(false)
        }

        @JvmStatic
        fun onBackendCommandSuccess(p: MainPlayer, json: JSONObject) {
            // Only a reproduciendo state triggers the UI task; any other reply is ignored.
            if (json.optString("estado") == "reproduciendo") p.runOnUiThread(PlayerTaskRunnable(p, 2))
        }

        @JvmStatic
        fun onBackendCommandError(error: VolleyError) {
            Log.w("NETVIDEO_DEBUG", "comando backend: error", error)
        }
    }
}
