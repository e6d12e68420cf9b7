/*
 * Checks MainSetup's server setup. An address is probed at /APP/?netvideo_app, stored, and used to
 * open MainWebview with it as the "run" extra; at the next start the stored address is probed
 * again. Failures leave status texts that end in error codes, and the button is enabled again. The
 * tests also cover the press animation of the button and the double back press that exits. One
 * test serves replies from a plain HttpServer, another calls handleResponse and handleError
 * directly.
 */
package quavozo.tv.netvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.*;
import android.widget.*;
import com.android.volley.TimeoutError;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.time.Duration;
import netvideo.stub.NetvideoServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainSetupTest {
    private MainSetup a;
    private EditText text;
    private View button;
    /**
     * Volatile because the test thread sets it and the HttpServer handler thread reads it.
     */
    private volatile String reply;

    private void open() {
        a = Robolectric.buildActivity(MainSetup.class).setup().get();
        text = a.findViewById(R.id.TextConfig);
        button = a.findViewById(R.id.btn_config);
    }

    private String status() {
        return ((TextView) a.findViewById(R.id.text_confg_status)).getText().toString();
    }

    private void enter(String address) {
        text.setText(address);
        button.performClick();
    }

    /** The "run" extra of the MainWebview that MainSetup opens as it finishes. */
    private String run() {
        // Waits up to 10 s for MainSetup to finish before reading the intents it started.
        assertTrue(Looping.until(a::isFinishing, 10000));
        Intent i = shadowOf(a).getNextStartedActivity();
        i = i.getComponent() == null ? shadowOf(a).getNextStartedActivity() : i; // past the permission request
        assertEquals(MainWebview.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("run");
    }

    @Test
    public void probesStoresAndOpensWebviewThenProbesTheStoredServerAtStart() throws Exception {
        NetvideoServer srv = new NetvideoServer(0);
        srv.start();
        open();
        assertEquals("Configurar...", status());
        enter(srv.baseUrl().substring(7));
        assertFalse(button.isEnabled());
        assertEquals(0.6f, button.getAlpha(), 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressConfig).getVisibility());
        assertEquals("Comprobando servidor...", status());
        assertEquals(srv.baseUrl(), run());
        assertEquals("Configurando...", status());
        NetvideoServer.Hit h = srv.hits().get(0);
        assertEquals("/APP/?netvideo_app", h.uri());
        assertEquals("Netvideo-APP", h.headers().get("user-agent"));
        assertTrue(h.headers().get("cookie").matches("version=.*,.*,35; type=android"));
        open();
        assertEquals(srv.baseUrl(), text.getText().toString());
        assertEquals(srv.baseUrl(), run());
        assertEquals("Ingresando...", status());
        srv.stop();
        NetvideoServer other = new NetvideoServer(0);
        other.start();
        open();
        assertTrue(Looping.until(() -> status().endsWith("(Err00-C)"), 10000));
        enter(other.baseUrl());
        assertEquals(other.baseUrl(), run());
        open();
        assertEquals(other.baseUrl(), text.getText().toString());
        other.stop();
    }

    @Test
    public void failuresShowTheirError() throws Exception {
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", ex -> {
            // Only the reply "500" gets status 500; every other reply is sent with 200 and itself
            // as the body.
            ex.sendResponseHeaders(reply.equals("500") ? 500 : 200, reply.length());
            ex.getResponseBody().write(reply.getBytes());
            ex.close();
        });
        own.start();
        open();
        text.setText(" ");
        text.onEditorAction(6);
        assertEquals("Ingresa una dirección o IP", status());
        String[] replies = {"{\"Status\":{\"Code\":\"404\",\"Host\":\"h\"}}", "(Err01)", "<html>", "(Err02)", "500", "(Err00)", null, "(Err00-C)"};
        for (int i = 0; i < replies.length; i += 2) {
            // The null entry stops the server before the last attempt, so that probe cannot
            // connect.
            if ((reply = replies[i]) == null) own.stop(0);
            enter("http://127.0.0.1:" + own.getAddress().getPort());
            String err = replies[i + 1];
            assertTrue(Looping.until(() -> status().endsWith(err), 10000));
            assertTrue(button.isEnabled());
        }
    }

    @Test
    public void onlyCode200WithARealHostPassesAndATimeOutHasItsText() {
        open();
        String[] bad = {"\"Code\":\"200\",\"Host\":\"null\"", "\"Code\":\"200\",\"Host\":\"\"", "\"Code\":\"OK\",\"Host\":\"h\"", "\"Code\":\"200\""};
        for (int i = 0; i < bad.length; i++) {
            MainSetup.handleResponse(a, "{\"Status\":{" + bad[i] + "}}");
            assertTrue(status(), status().endsWith(i < 2 ? "(Err01)" : "(Err02)"));
        }
        MainSetup.handleError(a, new TimeoutError());
        assertEquals("El servidor tardó demasiado en responder. Revisa tu conexión (Err00-T)", status());
        assertFalse(a.isFinishing());
    }

    @Test
    public void buttonShrinksWhilePressedAndDoubleBackExits() {
        open();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL};
        for (int i = 0; i < actions.length; i++) {
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 0, 0, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // Down presses shrink the button to 0.92 within 300 ms; up and cancel bring it back to
            // 1.
            assertEquals(i % 2 == 0 ? 0.92f : 1f, button.getScaleX(), 0.001);
        }
        // The first back press only shows a toast; the second one finishes the activity.
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Presiona de nuevo para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }
}
