/*
 * Checks how the app picks its cast host at start: a primary or a fallback API, both read from
 * system properties, or LOCAL when neither answers. A stub server is started once for the class,
 * and CLOSED is a loopback port the tests treat as unreachable. Before each test the code waits
 * until the app's start logs a CastContext line. Tests then repoint the properties and rerun
 * initCastHost or determinar. They check Robolectric's captured logs, the chosen mode and apiBase.
 */
package quavozo.tv.netvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import netvideo.stub.NetvideoServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CastHostTest {
    /**
     * Port 1 on loopback, where no test server listens, so a probe there fails.
     */
    private static final String CLOSED = "http://127.0.0.1:1/cast/api";
    private static NetvideoServer server;
    private static String api;
    private NetVideoApp app;

    /**
     * Sets the two properties that each decision reads, so a test can move either API to the
     * server or to the closed port.
     */
    private static void point(String primario, String fallback) {
        System.setProperty("netvideo.cast.primario", primario);
        System.setProperty("netvideo.cast.fallback", fallback);
    }

    /**
     * Scans every captured log message for the substring; ShadowLog.reset clears what it can find.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    private void start() {
        NetVideoApp.initCastHost(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new NetvideoServer(0);
        server.start();
        api = server.baseUrl() + "/cast/api";
        // Set in BeforeClass, before Robolectric builds the first test's application.
        point(api, CLOSED);
    }

    @Before
    public void awaitStart() {
        app = (NetVideoApp) RuntimeEnvironment.getApplication();
        // Waits up to 10 s of real time, driving the main looper, for the start's probe to finish
        // and log.
        Looping.until(() -> logged("CastContext inicializado"), 10000);
    }

    // Robolectric starts each test's app with the primary at the server and the fallback closed.
    @After
    public void restore() {
        point(api, CLOSED);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Leaves both properties on the closed port once the class is done.
        point(CLOSED, CLOSED);
    }

    @Test
    public void appStartPicksPrimaryAndCreatesCastContext() {
        assertTrue(logged("CastHost decidido: PRIMARIO"));
        assertTrue(logged("CastContext inicializado OK (appId=" + CastHost.APP_ID_PRIMARIO + ")"));
        assertEquals(api, CastHost.INSTANCE.apiBase());
    }

    @Test
    public void fallbackIsPickedAndRememberedFor12h() {
        point(CLOSED, api);
        start();
        assertTrue(logged("CastContext inicializado OK (appId=" + CastHost.APP_ID_FALLBACK + ")"));
        point(api, api);
        CastHost.INSTANCE.determinar(app);
        assertTrue(logged("modo memorizado verificado OK"));
        assertEquals(CastHost.MODO_FALLBACK, CastHost.INSTANCE.getModo());
        // 13 × 3,600,000 = 46,800,000 ms back, one hour past the 12-hour memory.
        app.getSharedPreferences("cast_state", 0).edit().putLong("last_cast_ts", System.currentTimeMillis() - 13 * 3600000L).commit();
        CastHost.INSTANCE.determinar(app);
        assertEquals(CastHost.MODO_PRIMARIO, CastHost.INSTANCE.getModo());
    }

    @Test
    public void bothClosedGiveLocalWithoutCastContext() {
        // The reset drops the start logs that awaitStart waited for, so the assertFalse sees only
        // this start.
        point(CLOSED, CLOSED);
        ShadowLog.reset();
        start();
        assertTrue(logged("CastHost decidido: LOCAL"));
        assertFalse(logged("CastContext inicializado"));
    }

    @Test
    public void forzarLocalEndsCastOnThePrimaryApi() {
        CastHost.INSTANCE.forzarLocal();
        assertFalse(CastHost.INSTANCE.castDisponible());
        assertEquals(api, CastHost.INSTANCE.apiBase());
    }
}
