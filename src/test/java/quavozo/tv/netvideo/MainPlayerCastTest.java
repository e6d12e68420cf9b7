/*
 * Checks casting from MainPlayer against a stub server and a CastContext driven by the tests
 * (addDevice, connectDevice, failConnect, deviceSends, sentMessages). Setup waits for the start's
 * cast decision, points the primary API at the server, clears cast_state and decides again, so
 * cast is available. Tests then connect a device, read what was sent on NAMESPACE and the stored
 * token. They watch commands posted to /comando.php, polls to obtener_tv.php and the player's UI
 * and position.
 */
package quavozo.tv.netvideo;

import static org.junit.Assert.*;
import static quavozo.tv.netvideo.MainPlayerTest.background;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Player;
import com.google.android.gms.cast.framework.CastContext;
import kotlin.jvm.internal.Ref;
import netvideo.stub.NetvideoServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPlayerCastTest {
    NetvideoServer server;
    MainPlayer p;
    CastContext c;
    /**
     * The cast_state preferences hold the receiver's token and, per the clear in start, the
     * memorized cast mode.
     */
    SharedPreferences tokens = RuntimeEnvironment.getApplication().getSharedPreferences("cast_state", 0);

    @Before
    public void start() throws Exception {
        server = new NetvideoServer(0);
        server.start();
        // Waits up to 10 s for the start's own decision to be logged before the primary is
        // repointed and determinar runs again.
        Looping.until(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("CastHost decidido")), 10000);
        System.setProperty("netvideo.cast.primario", server.baseUrl() + "/cast/api");
        tokens.edit().clear().commit(); // forgets the LOCAL mode the app start memorized
        CastHost.INSTANCE.determinar(RuntimeEnvironment.getApplication());
        c = CastContext.getSharedInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        server.stop();
        // Puts the primary back on the closed loopback port for the next test.
        System.setProperty("netvideo.cast.primario", "http://127.0.0.1:1/cast/api");
    }

    void openLocal(String id) {
        p = MainPlayerTest.open(server.baseUrl() + "/item/" + id);
        // Local playback is ready once the player reaches STATE_ENDED; the WAV renders at once
        // under Robolectric.
        assertTrue(Looping.until(() -> p.getExoPlayer() != null && p.getExoPlayer().getPlaybackState() == Player.STATE_ENDED, 15000));
    }

    /**
     * True once a hit on /comando.php has a JSON body with that command within 5 s. For example,
     * "pausa" matches a body holding "comando":"pausa".
     */
    boolean command(String comando) {
        return Looping.until(() -> server.hits().stream().anyMatch(h -> h.uri().endsWith("/comando.php")
                && h.body().contains("\"comando\":\"" + comando + "\"")), 5000);
    }

    /** A device connects to a playing player and its receiver answers with token T1. */
    void castToDevice() {
        openLocal("vod1");
        c.addDevice("Sala");
        c.connectDevice();
        c.deviceSends(MainPlayer.NAMESPACE, "{\"token\":\"T1\"}");
    }

    @Test
    public void followsCastStateAndFailedStarts() {
        openLocal("vod1");
        View cast = p.findViewById(R.id.Btn_Cast);
        assertEquals(View.GONE, cast.getVisibility());
        c.addDevice("Sala");
        assertEquals(View.VISIBLE, cast.getVisibility());
        assertEquals("ic_cast", background(cast));
        c.failConnect(7);
        AlertDialog d = MainPlayerTest.dialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Looping.until(() -> !d.isShowing(), 2000));
        c.connectDevice();
        assertEquals("ic_cast_connected", background(cast));
    }

    @Test
    public void deviceGetsTheVideoAndItsTokenStartsTheBackend() throws Exception {
        castToDevice();
        JSONObject sent = new JSONObject(c.sentMessages(MainPlayer.NAMESPACE).get(0));
        assertEquals(p.getFile(), sent.getString("url"));
        assertEquals("Película de prueba", sent.getString("titulo"));
        assertFalse(p.getExoPlayer().getPlayWhenReady());
        assertEquals(View.VISIBLE, p.findViewById(R.id.background_image).getVisibility());
        assertEquals("Reproduciendo en Sala", ((TextView) p.findViewById(R.id.Cast_text)).getText().toString());
        assertEquals("T1", tokens.getString("token", null));
        assertTrue(command("reproducir"));
        assertTrue(Looping.until(() -> "cast_ic_expanded_controller_pause".equals(background(p.getCastPlay())), 5000));
        assertTrue(Looping.until(() -> server.hits().stream().anyMatch(h -> h.uri().contains("obtener_tv.php?token=T1")), 5000));
        assertTrue(Looping.until(() -> ((TextView) p.findViewById(R.id.Cast_time_total)).getText().toString().equals("00:20"), 5000));
    }

    @Test
    public void backendControlsSendCommandsAndStopResumesLocally() {
        castToDevice();
        assertTrue(command("reproducir"));
        p.findViewById(R.id.Btn_Cast_play).performClick();
        assertTrue(command("pausa"));
        p.findViewById(R.id.Btn_Cast_seek).performClick();
        assertTrue(command("posicion"));
        p.findViewById(R.id.Btn_Cast).performClick();
        assertTrue(command("detener"));
        assertFalse(p.getCastBackendActive());
        assertNull(c.getSessionManager().getCurrentCastSession());
        assertEquals(View.GONE, p.findViewById(R.id.background_image).getVisibility());
        assertTrue(p.getExoPlayer().getPlayWhenReady());
    }

    @Test
    public void aTvThatIsOnGetsTheNewVideoElseItPlaysLocally() {
        tokens.edit().putString("token", "T2").commit();
        server.setTv("T2", "x", 0, true);
        p = MainPlayerTest.open(server.baseUrl() + "/item/tv1");
        assertTrue(command("reproducir"));
        assertTrue(server.hits().stream().anyMatch(h -> h.body().contains("tv1.wav")));
        assertNull(p.getExoPlayer());

        tokens.edit().putString("token", "T3").commit();
        openLocal("tv2");
        p.findViewById(R.id.Btn_Cast).performClick();
        assertTrue(Looping.until(() -> "No hay un TV encendido".equals(ShadowToast.getTextOfLatestToast()), 5000));
        server.setTv("T3", "x", 0, true);
        p.findViewById(R.id.Btn_Cast).performClick();
        assertTrue(Looping.until(() -> server.hits().stream().anyMatch(h -> h.body().contains("tv2.wav")), 5000));
    }

    long polls() {
        return server.hits().stream().filter(h -> h.uri().contains("obtener_tv")).count();
    }

    @Test
    public void pollRulesAndFirstTvAnswerWins() {
        castToDevice();
        assertTrue(command("reproducir"));
        assertTrue(Looping.until(() -> server.hits().stream().anyMatch(h -> h.uri().contains("obtener_tv.php?token=T1")), 5000)); // the player's own first poll
        server.setTv("T1", "http://127.0.0.1:1/otro.wav", 15, true);
        long polls = polls();
        new PosicionPollRunnable(p.getBackendPosPollId() - 1, p).run(); // stale: asks nothing
        new PosicionPollRunnable(p.getBackendPosPollId(), p).run();
        assertTrue(Looping.until(() -> polls() == polls + 1, 5000));
        // A condition that never holds, used only to drive the looper for 300 ms of real time.
        Looping.until(() -> false, 300);
        assertEquals(polls + 1, polls());
        assertNotEquals(15000, p.getPositionMs());
        server.setTv("T1", p.getFile(), 15, true);
        new PosicionPollRunnable(p.getBackendPosPollId(), p).run();
        assertTrue(Looping.until(() -> p.getPositionMs() >= 15000, 5000));

        Ref.BooleanRef ref = new Ref.BooleanRef();
        // The TV has answered (true), so the later time-out shows no toast and leaves the backend
        // active.
        MainPlayer.handleCastBackendResult(ref, p, true);
        MainPlayer.onCastCheckTimeout(ref, p); // the time-out after the TV answered does nothing
        assertNull(ShadowToast.getLatestToast());
        assertTrue(p.getCastBackendActive());
    }
}
