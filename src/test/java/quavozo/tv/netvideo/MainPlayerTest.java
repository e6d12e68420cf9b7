/*
 * Checks MainPlayer against a stub server. The tests cover opening and playing an item with its
 * title, hidden bars, request headers and one metric. They also cover the seek, rewind, mute and
 * play controls with the auto-hiding bars, and the connection and stream dialogs with their retry
 * and leave buttons. Last, they check the error counters for on-demand and live playback. Before
 * each test, the config preference userver points at the server. The static helpers open,
 * background and dialog are shared with the cast and guide tests.
 */
package quavozo.tv.netvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import java.time.Duration;
import netvideo.stub.NetvideoServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPlayerTest {
    /**
     * Name of the icon the play button shows while the player is not playing.
     */
    static final String PLAY = "cast_ic_expanded_controller_play";
    NetvideoServer server;
    MainPlayer p;

    @Before
    public void start() throws Exception {
        server = new NetvideoServer(0);
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("userver", server.baseUrl()).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds the activity with the item URL in the "url" extra and runs it through resume.
     */
    static MainPlayer open(String itemUrl) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainPlayer.class).putExtra("url", itemUrl);
        return Robolectric.buildActivity(MainPlayer.class, i).setup().get();
    }

    /**
     * Compares drawables by the resource entry name they were created from, such as
     * "ic_volume_off".
     */
    static String background(View v) {
        int id = shadowOf(v.getBackground()).getCreatedFromResId();
        return v.getResources().getResourceEntryName(id);
    }

    boolean state(int s) {
        return p.getExoPlayer() != null && p.getExoPlayer().getPlaybackState() == s;
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Waits up to 10 s for a showing dialog and returns the latest one, which may be an older
     * dialog unless ShadowDialog was reset.
     */
    static AlertDialog dialog() {
        assertTrue(Looping.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensTheChosenVideoPlaysItAndCountsTheMetric() {
        p = open(server.baseUrl() + "/item/vod1");
        assertTrue(Looping.until(() -> state(Player.STATE_ENDED), 15000)); // Robolectric renders the WAV at once
        assertEquals(server.baseUrl() + "/media/vod1.wav", p.getFile());
        assertEquals("Película de prueba", ((TextView) p.findViewById(R.id.Titulo)).getText().toString());
        assertEquals(View.GONE, p.getProgress().getVisibility());
        WindowInsetsController bars = p.getWindow().getInsetsController();
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, bars.getSystemBarsBehavior());
        // A zero AND with systemBars means no system bar is requested visible.
        assertEquals(0, bars.getRequestedVisibleTypes() & WindowInsets.Type.systemBars());
        assertTrue(server.hits().stream().anyMatch(h -> h.uri().equals("/item/vod1")
                && h.headers().get("user-agent").equals("Netvideo-APP") && h.headers().get("cookie").endsWith("; type=android")));
        assertTrue(Looping.until(() -> server.metricsCount() == 1, 5000));
    }

    @Test
    public void controlsMoveThePlayerAndTheBarsHideWhilePlaying() {
        p = open(server.baseUrl() + "/item/vod1");
        assertTrue(Looping.until(() -> state(Player.STATE_ENDED), 15000));
        ExoPlayer x = p.getExoPlayer();
        p.findViewById(R.id.Btn_Cast_play).performClick();
        assertFalse(x.getPlayWhenReady());
        shadowOf(p.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar seek = p.findViewById(R.id.Cast_seekbar);
        seek.setProgress(1000);
        // setProgress alone does not seek, so the test calls onStopTrackingTouch the way a
        // finished drag would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(1000, x.getCurrentPosition());
        p.findViewById(R.id.Btn_Cast_seek).performClick();
        // Seek adds 10 s, 1000 + 10000 = 11000 ms, and rewind takes it back to 1000 ms.
        assertEquals(11000, x.getCurrentPosition());
        p.findViewById(R.id.Btn_Cast_rewind).performClick();
        assertEquals(1000, x.getCurrentPosition());
        shadowOf(p.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", ((TextView) p.findViewById(R.id.Cast_time_current)).getText().toString());
        assertEquals("00:20", ((TextView) p.findViewById(R.id.Cast_time_total)).getText().toString());
        View mute = p.findViewById(R.id.Btn_Cast_mute);
        mute.performClick();
        assertEquals(0f, x.getVolume(), 0);
        assertEquals("ic_volume_off", background(mute));
        mute.performClick();
        assertEquals("ic_volume_on", background(mute));

        View bar = p.findViewById(R.id.Cast_bar), top = p.findViewById(R.id.CommandBarT);
        PlayerListener l = new PlayerListener(p);
        l.onIsPlayingChanged(true);
        assertEquals("cast_ic_expanded_controller_pause", background(p.getCastPlay()));
        // While playing, both bars hide after 5 s; after playback stops, the bar stays visible
        // past 5 s.
        shadowOf(p.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, top.getVisibility());
        p.findViewById(R.id.background_image).performClick();
        assertEquals(View.VISIBLE, top.getVisibility());
        p.findViewById(R.id.player_view).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        l.onIsPlayingChanged(false);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(PLAY, background(p.getCastPlay()));
        shadowOf(p.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, bar.getVisibility());
        p.findViewById(R.id.Btn_Menu).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void connectionDialogRetriesAndLeaves() {
        // Port 1 refuses the connection, so the connection dialog opens.
        p = open("http://127.0.0.1:1/item/vod1");
        retryThenLeave(dialog());
    }

    /** "Reintentar" brings the same dialog anew; "Salir" closes the player. */
    void retryThenLeave(AlertDialog d) {
        // Cleared so that dialog() waits for the new dialog instead of returning d again.
        ShadowDialog.reset();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(message(d), message(dialog()));
        // Retrying builds a new dialog instance with the same message.
        assertNotSame(d, dialog());
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Looping.until(p::isFinishing, 2000));
    }

    @Test
    public void bodiesWithoutUrlShowTheConnectionDialog() {
        p = open(server.baseUrl() + "/item/vod1");
        // Both a JSON body without a url and a non-JSON body give the same message.
        for (String body : new String[] {"{\"titulo\":\"x\"}", "<html>"}) {
            ShadowDialog.reset();
            MainPlayer.onHttpApiUrlReceived(p, body);
            assertEquals("No se pudo obtener el video del servidor.", message(dialog()));
        }
    }

    @Test
    public void missingStreamShowsGenErrorWhichRestartsOrLeaves() {
        // The stub's "roto" item gives a dialog starting "El servidor no encuentra el video".
        p = open(server.baseUrl() + "/item/roto");
        AlertDialog d = dialog();
        assertTrue(message(d).startsWith("El servidor no encuentra el video"));
        retryThenLeave(d);
    }

    @Test
    public void retryRulesForLiveAndOnDemandErrors() {
        p = open(server.baseUrl() + "/item/vod1");
        assertTrue(Looping.until(() -> state(Player.STATE_ENDED), 15000));
        PlayerListener l = new PlayerListener(p);
        PlaybackException decoder = new PlaybackException("d", null, PlaybackException.ERROR_CODE_DECODING_FAILED);
        PlaybackException network = new PlaybackException("n", null, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
        for (int i = 1; i <= 3; i++) {
            l.onPlayerError(decoder);
            assertEquals(i, p.getSeekErrorCount());
            assertEquals("Recuperando (" + i + "/3)...", ShadowToast.getTextOfLatestToast());
        }
        l.onPlayerError(decoder);
        assertTrue(dialog().isShowing());
        // Reset so the null check below sees only dialogs from the live errors.
        ShadowDialog.reset();
        p.setLiveTv(true);
        for (int i = 0; i < 5; i++) l.onPlayerError(network);
        assertEquals(0, p.getLiveErrorCount());
        for (int i = 0; i < 3; i++) l.onPlayerError(decoder);
        assertEquals(3, p.getLiveErrorCount());
        assertNull(ShadowDialog.getLatestDialog());
        l.onPlayerError(decoder);
        assertTrue(message(dialog()).endsWith("[TV-4003]"));
    }
}
