/*
 * Checks the programme guide overlay that Btn_Cast_menu opens in MainPlayer, using a stub server.
 * One test checks the rows, the start-time order and scroll position, the hide timer, reopening
 * and hiding on click. The other checks that an on-demand item gets a toast instead of a guide.
 * Each test sets a time zone in which local time is noon, and stop restores the saved zone.
 */
package quavozo.tv.netvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import netvideo.stub.NetvideoServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpgGuideTest {
    /**
     * Saved for stop to restore. For example, at 15:xx UTC start picks an offset of 12 − 15 = −3
     * hours, so the local clock reads 12:xx.
     */
    final TimeZone zone = TimeZone.getDefault();
    NetvideoServer server;
    MainPlayer p;

    @Before
    public void start() throws Exception {
        server = new NetvideoServer(0);
        server.start();
        // Local noon, so the guide's five hours around now never cross midnight in the HH:mm order check.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - (int) (System.currentTimeMillis() / 3600000 % 24))));
    }

    @After
    public void stop() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    /**
     * Waits up to 10 s for the ExoPlayer to exist before pressing the guide button, so the guide
     * opens on a playing channel.
     */
    void open(String id) {
        p = MainPlayerTest.open(server.baseUrl() + "/item/" + id);
        assertTrue(Looping.until(() -> p.getExoPlayer() != null, 10000));
        p.findViewById(R.id.Btn_Cast_menu).performClick();
    }

    /**
     * Moves the main looper's fake clock forward by ms without waiting in real time.
     */
    void idle(long ms) {
        shadowOf(p.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void guideShowsSortedProgrammesOnThePlayingChannelAndHides() {
        open("tv2");
        ViewGroup principal = p.findViewById(R.id.Principal);
        // The overlay is taken to be the last child that was added to Principal.
        View overlay = principal.getChildAt(principal.getChildCount() - 1);
        assertTrue(Looping.until(() -> overlay.getVisibility() == View.VISIBLE, 10000));
        ViewGroup rows = (ViewGroup) ((ViewGroup) overlay).getChildAt(0);
        // Two rows are expected; the second is the playing channel tv2, whose name view must hold
        // focus.
        assertEquals(2, rows.getChildCount());
        ViewGroup row = (ViewGroup) rows.getChildAt(1);
        TextView name = (TextView) row.getChildAt(0);
        assertEquals("Canal Dos", name.getText().toString());
        assertTrue(name.isFocused());
        HorizontalScrollView scroll = (HorizontalScrollView) row.getChildAt(1);
        ViewGroup cells = (ViewGroup) scroll.getChildAt(0);
        String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        String last = "";
        View onAir = null;
        // Because cells must rise strictly (a repeated time fails), onAir ends as the last cell
        // starting at or before now, that is, the programme on air.
        for (int i = 0; i < cells.getChildCount(); i++) {
            String time = ((TextView) cells.getChildAt(i)).getText().toString().substring(0, 5);
            assertTrue(time.compareTo(last) > 0); // start order (the guide is written out of order)
            if (time.compareTo(now) <= 0) onAir = cells.getChildAt(i);
            last = time;
        }
        // The row is scrolled so the on-air cell sits at the left edge, and that cell is not the
        // first one.
        assertTrue(onAir.getLeft() > 0);
        assertEquals(onAir.getLeft(), scroll.getScrollX());

        // The hide delay lies between 9 and 10.5 s after the last touch. The overlay is still
        // shown 9 s after opening, and 8.5 s after a touch, then gone 10.5 s after that touch.
        idle(9000);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(8500);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idle(2000);
        assertEquals(View.GONE, overlay.getVisibility());

        // Pressing the button again shows the overlay within 10 ms, and a click on the overlay
        // hides it at once.
        p.findViewById(R.id.Btn_Cast_menu).performClick();
        idle(10);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void onDemandVideoHasNoGuide() {
        open("vod1");
        assertEquals("La guía solo está disponible en TV en vivo", ShadowToast.getTextOfLatestToast());
    }
}
