package quavozo.tv.netvideo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.cast.framework.CastContext;

/**
 * Application de la app Android TV.
 *
 * <p>En {@code onCreate} decide en segundo plano qué host Cast usar y, si hay Cast
 * disponible, inicializa {@link CastContext} en el hilo principal. Si el dispositivo
 * no soporta Cast, se pasa a modo LOCAL.
 */
public final class NetVideoApp extends Application {

    /**
     * Probing runs on a worker thread so that onCreate returns without waiting for determinar to
     * finish.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("TVPLAYER_DEBUG", "onCreate de Application ejecutado");
        new Thread(new AppRunnable(this, 0)).start();
    }

    public static void initCastHost(NetVideoApp app) {
        CastHost host = CastHost.INSTANCE;
        host.determinar(app);
        int modo = host.getModo();
        Log.d("TVPLAYER_DEBUG",
                "CastHost decidido: "
                .concat(modo != CastHost.MODO_PRIMARIO ? modo != CastHost.MODO_FALLBACK ? "LOCAL (sin cast)" : "FALLBACK (cast-fallback.example)"
                : "PRIMARIO (cast-primary.example)"));
        if (host.castDisponible()) {
            // CastContext has to be created on the main thread, so the call is posted to the
            // main looper instead of being run from this worker.
            new Handler(Looper.getMainLooper()).post(new AppRunnable(app, 1));
            // Returning here keeps the local-mode log below from being written when Cast is
            // available.
            return;
        }
        Log.d("TVPLAYER_DEBUG", "modo LOCAL: CastContext no se inicializa");
    }

    public static void initCastContext(NetVideoApp app) {
        try {
            CastContext.getSharedInstance(app);
            Log.d("TVPLAYER_DEBUG", "CastContext inicializado OK (appId=" + CastHost.INSTANCE.appId() + ")");
        } catch (Exception e) {
            Log.w("TVPLAYER_DEBUG", "Dispositivo sin soporte Cast (" + e.getClass().getSimpleName() + "), modo LOCAL");
            // If the device can't create a CastContext, the host is switched to local
            // mode so later checks of castDisponible do not report Cast.
            CastHost.INSTANCE.forzarLocal();
        }
    }
}
