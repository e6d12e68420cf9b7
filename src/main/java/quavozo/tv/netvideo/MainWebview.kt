/*
 * Shows the configured server's web interface in a WebView and tracks every main-page load with a
 * restartable 8-second timer. Main-frame load errors, and timeouts reported through
 * runScheduledTask, both go to handleErrorFlow, which stops the load and checks the server off the
 * main thread. A reachable server gets up to two quiet reloads; otherwise a dialog that cannot be
 * dismissed offers retry or setup. The shared counters errorCount, silentReloads and
 * timeoutTriggered are reset on each new navigation, so each failure is handled once per load. The
 * companion functions take the activity as a parameter and change its private state directly.
 */
package quavozo.tv.netvideo

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class MainWebview : AppCompatActivity() {

    private lateinit var mWebView: WebView
    private lateinit var pBar: RelativeLayout
    private lateinit var pbHorizontal: ProgressBar
    private var urlServer = ""
    /**
     * Set to 1 just before the player is opened from the page; onResume reads it to reload the
     * page after the player returns, then clears it.
     */
    private var command = 0
    /**
     * Time of the last back press that fell through to the exit prompt; a second press within 2000
     * ms of it closes the app.
     */
    private var backPressedTime: Long = 0

    /**
     * Main-frame failures counted for the current load. While it is non-zero, progress updates do
     * not restart the timeout and runScheduledTask does nothing, so one load reports one failure.
     */
    private var errorCount = 0
    private val timeoutHandler = Handler(Looper.getMainLooper())
    private val pageLoadTimeoutMs = 8000L

    // Reports a page load timeout only when no other error was counted yet
    private val timeoutRunnable = WebviewRunnable(this, 1)

    /**
     * Kept so showErrorDialog can skip building a second dialog while this one is still on screen.
     */
    private var errorDialog: AlertDialog? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_webview)

        val window = this.window
        val decorView = this.window.decorView
        // Passing false gives light status-bar icons, for a dark background behind the
        // edge-to-edge content.
        WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(false)

        pBar = findViewById(R.id.progressBar)
        pbHorizontal = findViewById(R.id.pb_horizontal)

        val main = findViewById<View>(R.id.main)

        val listener = InsetsErrorListener(2)
        ViewCompat.setOnApplyWindowInsetsListener(main, listener)

        val sp = getSharedPreferences("config", MODE_PRIVATE)
        // The "run" extra takes priority over the saved "userver" preference. If neither is set
        // the URL stays empty, and crearWebView opens MainSetup instead of loading a page.
        urlServer = intent.getStringExtra("run") ?: sp.getString("userver", "") ?: ""
        pBar.visibility = View.VISIBLE

        val container = findViewById<FrameLayout>(R.id.webContainer)
        // WebView creation runs on a later main-loop turn, after the container is laid out; the
        // check skips it if the activity was closed in the meantime.
        container.post {
            if (!isFinishing && !isDestroyed) {
                crearWebView(container, savedInstanceState)
            }
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back first moves through the WebView's history. It falls through to the exit
                // logic only when there is no page to go back to, or the WebView has not been
                // built yet.
                if (::mWebView.isInitialized && mWebView.canGoBack()) {
                    mWebView.goBack()
                    return
                }
                // Example: a press at t=0 shows the toast and records 0; a second press at t=1500
                // passes 0+2000 > 1500 and closes every activity in the task.
                if (backPressedTime + 2000 > System.currentTimeMillis()) {
                    finishAffinity()
                    return
                }
                showToast("Pulsa de nuevo para salir")
                backPressedTime = System.currentTimeMillis()
            }
        })
    }

    private fun crearWebView(container: FrameLayout, savedInstanceState: Bundle?) {
        // Building a WebView can throw when the system WebView package is missing or unusable. The
        // activity then closes, and the return skips the rest of setup.
        mWebView = try {
            WebView(this)
        } catch (e: Exception) {
            Toast.makeText(this, "Actualizá Android System WebView.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        container.addView(mWebView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        setupWebView()

        // A restored bundle brings back the previous pages and history, so the first load and the
        // "Conectando..." toast are skipped.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState)
            pBar.visibility = View.GONE
        } else {
            if (urlServer.isNotEmpty()) {
                try {
                    showToast("Conectando...")
                    mWebView.loadUrl("$urlServer/?netvideo_app&android_apk=1.51")
                } catch (e: Exception) {
                    pBar.visibility = View.GONE
                    showToast("Error al cargar la página - Err11")
                }
            } else {
                // This activity is not finished here; it stays behind MainSetup with no page
                // loaded.
                startActivity(Intent(this, MainSetup::class.java))
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        // Page scripts reach WebAppInterface as window.Android. Its showPlay checks where the
        // current page came from before acting.
        mWebView.addJavascriptInterface(WebAppInterface(), "Android")

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)

        mWebView.webViewClient = MyWebViewClient()

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                pbHorizontal.progress = newProgress
                // Each progress update below 100 posts the timer again, so the 8-second limit
                // counts from the last progress, not from the start. Updates at 10% and 60% four
                // seconds apart move the deadline to eight seconds after the 60% update.
                if (newProgress < 100) {
                    pbHorizontal.visibility = View.VISIBLE
                    if (errorCount == 0) {
                        startTimeout()
                    }
                } else {
                    pbHorizontal.visibility = View.GONE
                }
            }

            // Returning true marks every console message as handled, so page console output is not
            // passed on to the default logging.
            override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
                return true
            }
        }
    }

    inner class MyWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // A new page clears the previous load's failure state. Without this reset, a load
            // after an error would never arm the timeout and could never report its own failure.
            errorCount = 0
            timeoutTriggered = false
            pBar.visibility = View.VISIBLE
            startTimeout()
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // Subframe and other non-main-frame navigations do not touch the failure state or the
            // spinner. Returning false lets the WebView load every URL itself.
            if (request != null && request.isForMainFrame) {
                errorCount = 0
                timeoutTriggered = false
                pBar.visibility = View.VISIBLE
                startTimeout()
            }
            return false
        }

        /**
         * Older string-based overload. It resets the same state as the request-based one, but for
         * every URL, since it cannot tell frames apart.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            errorCount = 0
            timeoutTriggered = false
            pBar.visibility = View.VISIBLE
            startTimeout()
            return false
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            cancelTimeout()
            pbHorizontal.visibility = View.GONE
            pBar.visibility = View.GONE
            // A clean load ends the quiet-reload streak. A load that finishes after an error keeps
            // the count, so repeated failures still reach the dialog.
            if (errorCount == 0) {
                silentReloads = 0
            }
        }

        @Suppress("DEPRECATION")
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            // Only main-frame failures count; a broken image or script leaves the page alone. If
            // the timeout already reported this load, a later error for it is ignored, so the
            // check runs once.
            if (request != null && request.isForMainFrame) {
                if (timeoutTriggered) {
                    return
                }
                cancelTimeout()
                errorCount++
                handleErrorFlow("Err12")
            }
        }
    }

    /**
     * Consecutive quiet reloads since the last clean load or the last dialog, capped by
     * maxSilentReloads.
     */
    private var silentReloads = 0
    private val maxSilentReloads = 2
    /**
     * True when the current load's failure was reported by the timeout rather than by
     * onReceivedError.
     */
    private var timeoutTriggered = false

    private fun startTimeout() {
        // Removing before posting keeps at most one timeout pending, so each call restarts the
        // full 8 seconds.
        timeoutHandler.removeCallbacks(timeoutRunnable)
        timeoutHandler.postDelayed(timeoutRunnable, pageLoadTimeoutMs)
    }

    private fun cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable)
    }

    private fun handleErrorFlow(errorCode: String) {
        // The load is stopped first, so a late onPageFinished cannot hide the spinner or reset
        // counters while the server check runs.
        mWebView.stopLoading()
        verificarServidor(ConditionalCallback(this, errorCode, 1))
    }

    private fun verificarServidor(callback: (Boolean) -> Any?) {
        // A new thread is started for each call, so the network check never blocks the main
        // thread.
        Thread(DispatchTask(this, callback, 2)).start()
    }

    private fun showErrorDialog(errorCode: String) {
        // Returns early while a dialog is open, so repeated failures do not stack dialogs.
        if (errorDialog?.isShowing == true) {
            return
        }
        runOnUiThread(DispatchTask(this, errorCode, 3))
    }

    inner class WebAppInterface {
        @JavascriptInterface
        fun showPlay(urlString: String) {
            runOnUiThread {
                // Calls are ignored when the current page is not from the configured server, so
                // pages from other origins cannot open the player.
                if (!::mWebView.isInitialized || !isServerPage(mWebView.url)) {
                    return@runOnUiThread
                }
                command = 1
                val i = Intent(this@MainWebview, MainPlayer::class.java)
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                i.putExtra("url", urlString)
                startActivity(i)
            }
        }
    }

    private fun isServerPage(pageUrl: String?): Boolean {
        if (pageUrl.isNullOrEmpty() || urlServer.isEmpty()) return false
        val page = Uri.parse(pageUrl)
        val base = Uri.parse(urlServer)
        if (base.host == null) return false
        return page.scheme.equals(base.scheme, ignoreCase = true) &&
            page.host.equals(base.host, ignoreCase = true) &&
            page.port == base.port
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    public override fun onResume() {
        super.onResume()
        // Reloads only when returning from the player. The timeout is armed here because the
        // reload may not report progress right away.
        if (command == 1 && ::mWebView.isInitialized) {
            errorCount = 0
            timeoutTriggered = false
            pBar.visibility = View.VISIBLE
            startTimeout()
            mWebView.reload()
        }
        command = 0
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::mWebView.isInitialized) mWebView.saveState(outState)
    }

    public override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // crearWebView also restores from the saved bundle when it builds the WebView later, so
        // the check skips the case where it is not built yet.
        if (::mWebView.isInitialized) mWebView.restoreState(savedInstanceState)
    }

    public override fun onDestroy() {
        // Drops a pending timeout so it cannot fire against a destroyed WebView.
        timeoutHandler.removeCallbacks(timeoutRunnable)
        // Releases the WebView and its JavaScript bridge, which would otherwise keep the activity.
        if (::mWebView.isInitialized) {
            (mWebView.parent as? ViewGroup)?.removeView(mWebView)
            mWebView.destroy()
        }
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun runScheduledTask(w: MainWebview) = with(w) {
            // Reports a timeout only if no error was counted for this load. Setting
            // timeoutTriggered makes onReceivedError ignore a later failure of the same load.
            if (errorCount == 0) {
                timeoutTriggered = true
                errorCount++
                handleErrorFlow("Err13")
            }
        }

        @JvmStatic
        fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val bars = insets.getInsets(647)
            // The top inset is left unpadded, so the content draws under the status bar. Returning
            // CONSUMED keeps child views from applying the insets again.
            v.setPadding(bars.left, 0, bars.right, bars.bottom)
            return WindowInsetsCompat.CONSUMED
        }

        @JvmStatic
        fun handleErrorResult(w: MainWebview, errorCode: String, reachable: Boolean): Any = with(w) {
            if (isFinishing) return@with
            // With the server reachable, the first two failures reload quietly: silentReloads goes
            // 0→1→2, then 2 < 2 fails and the third failure shows the dialog. An unreachable
            // server shows the dialog at once.
            if (reachable && silentReloads < maxSilentReloads) {
                silentReloads++
                errorCount = 0
                timeoutTriggered = false
                pBar.visibility = View.VISIBLE
                startTimeout()
                mWebView.reload()
            } else {
                // Resetting the streak means that after the dialog's retry the server gets two
                // more quiet reloads.
                silentReloads = 0
                pBar.visibility = View.GONE
                showErrorDialog(errorCode)
            }
        }

        @JvmStatic
        fun checkServer(w: MainWebview, callback: (Boolean) -> Any?) = with(w) {
            // Stays false on any exception, such as an invalid URL, DNS failure or timeout, so
            // every failure reads as unreachable.
            var reachable = false
            try {
                // Network calls are not allowed on the Android main thread, so this must run on a
                // background thread. The HEAD request goes to the stored base URL, not to the
                // failed page.
                val conn = java.net.URL(urlServer).openConnection() as java.net.HttpURLConnection
                conn.requestMethod = "HEAD"
                conn.connectTimeout = 4000
                conn.readTimeout = 4000
                val code = conn.responseCode
                conn.disconnect()
                // Only 2xx and 3xx codes count as reachable; for example 404 or 503 lead to the
                // dialog.
                reachable = code in 200..399
            } catch (e: Exception) { }
            // The result goes back to the UI thread, since the callback touches views and the
            // WebView.
            runOnUiThread { callback(reachable) }
        }

        @JvmStatic
        fun showErrorDialogNow(w: MainWebview, errorCode: String) = with(w) {
            if (!isFinishing && !isDestroyed) {
                // The dialog cannot be cancelled with back or an outside tap, so the user must
                // pick retry or setup.
                errorDialog = AlertDialog.Builder(w)
                    .setTitle("Sin conexión con el servidor")
                    .setMessage("Se perdió la conexión con el servidor. Revisá que estés conectado a la red y volvé a intentar. ($errorCode)")
                    .setCancelable(false)
                    .setPositiveButton("Reintentar", WebviewClickListener(w, 0))
                    .setNegativeButton("Configurar", WebviewClickListener(w, 1))
                    .create()
                errorDialog?.show()
            }
        }

        @JvmStatic
        fun onReconnectClicked(w: MainWebview, dialog: DialogInterface, which: Int): Unit = with(w) {
            dialog.dismiss()
            // Counters are cleared before the delayed retry, so its progress updates can arm the
            // timeout again.
            errorCount = 0
            timeoutTriggered = false
            pBar.visibility = View.VISIBLE
            showToast("Reconectando...")
            // Waits one second before retrying; the spinner stays visible meanwhile.
            Handler(Looper.getMainLooper()).postDelayed(WebviewRunnable(w, 0), 1000)
        }

        @JvmStatic
        fun retryAfterTimeout(w: MainWebview) = with(w) {
            // Skipped if the activity began closing during the delay.
            if (!isFinishing) {
                startTimeout()
                mWebView.reload()
            }
        }

        @JvmStatic
        fun onCancelClicked(w: MainWebview, dialog: DialogInterface, which: Int) = with(w) {
            dialog.dismiss()
            val intent = Intent(w, MainSetup::class.java)
            // Clearing the task removes this activity and its history, so back from setup does not
            // return to the failed page.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }
}
