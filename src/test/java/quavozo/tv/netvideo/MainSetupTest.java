package quavozo.tv.netvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.android.volley.TimeoutError;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import netvideo.stub.NetvideoServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainSetupTest {
    private MainSetup a;
    private volatile String reply;

    private MainSetup open() {
        return a = Robolectric.buildActivity(MainSetup.class).setup().get();
    }

    private String status() {
        return ((TextView) a.findViewById(R.id.text_confg_status)).getText().toString();
    }

    private void enter(String address) {
        ((EditText) a.findViewById(R.id.TextConfig)).setText(address);
        a.findViewById(R.id.btn_config).performClick();
    }

    private Intent opened() {
        Looping.until(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainWebview.class.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void firstAddressIsProbedStoredAndOpensWebview() throws Exception {
        NetvideoServer srv = new NetvideoServer(0);
        srv.start();
        open();
        assertEquals("Configurar...", status());
        enter(srv.baseUrl().substring(7));
        View b = a.findViewById(R.id.btn_config);
        assertFalse(b.isEnabled());
        assertEquals(0.6f, b.getAlpha(), 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressConfig).getVisibility());
        assertEquals("Comprobando servidor...", status());
        assertEquals(srv.baseUrl(), opened().getStringExtra("run"));
        assertEquals("Configurando...", status());
        assertEquals(srv.baseUrl(), a.getSharedPreferences("config", 0).getString("userver", null));
        NetvideoServer.Hit h = srv.hits().get(0);
        assertEquals("/APP/?netvideo_app", h.uri());
        assertEquals("Netvideo-APP", h.headers().get("user-agent"));
        assertTrue(h.headers().get("cookie").matches("version=.*,.*,35; type=android"));
        srv.stop();
    }

    @Test
    public void storedServerIsShownAndProbedAtStart() throws Exception {
        NetvideoServer srv = new NetvideoServer(0);
        srv.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("userver", srv.baseUrl()).commit();
        open();
        assertEquals(srv.baseUrl(), ((EditText) a.findViewById(R.id.TextConfig)).getText().toString());
        assertEquals("Comprobando...", status());
        assertEquals(srv.baseUrl(), opened().getStringExtra("run"));
        assertEquals("Ingresando...", status());
        srv.stop();
    }

    @Test
    public void failuresShowTheirErrorAndReenableTheButton() throws Exception {
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", ex -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(reply.startsWith("5") ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        own.start();
        open();
        EditText t = a.findViewById(R.id.TextConfig);
        t.setText("  ");
        t.onEditorAction(6);
        assertEquals("Ingresa una dirección o IP", status());
        assertTrue(a.findViewById(R.id.btn_config).isEnabled());
        String url = "http://127.0.0.1:" + own.getAddress().getPort();
        String[][] cases = {{"{\"Status\":{\"Code\":\"404\",\"Host\":\"h\"}}", "(Err01)"}, {"<html>", "(Err02)"}, {"500", "(Err00)"}};
        for (String[] c : cases) {
            reply = c[0];
            enter(url);
            assertTrue(Looping.until(() -> status().endsWith(c[1]), 10000));
        }
        own.stop(0);
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        enter("127.0.0.1:" + closed.getLocalPort());
        assertTrue(Looping.until(() -> status().endsWith("(Err00-C)"), 10000));
        assertTrue(a.findViewById(R.id.btn_config).isEnabled());
    }

    @Test
    public void responseChecksAndTimeoutText() {
        open();
        String[] bad = {"{\"Status\":{\"Code\":\"200\",\"Host\":\"null\"}}", "{\"Status\":{\"Code\":\"200\",\"Host\":\"\"}}",
                "{\"Status\":{\"Code\":\"OK\",\"Host\":\"h\"}}", "{\"Status\":{\"Code\":\"200\"}}"};
        String[] err = {"Err01", "Err01", "Err02", "Err02"};
        for (int i = 0; i < bad.length; i++) {
            MainSetup.handleResponse(a, bad[i]);
            assertTrue(status(), status().endsWith("(" + err[i] + ")"));
        }
        MainSetup.handleError(a, new TimeoutError());
        assertEquals("El servidor tardó demasiado en responder. Revisa tu conexión (Err00-T)", status());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void buttonShrinksWhilePressedAndDoubleBackExits() {
        open();
        View b = a.findViewById(R.id.btn_config);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL};
        for (int i = 0; i < actions.length; i++) {
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 0, 0, 0));
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(i % 2 == 0 ? 0.92f : 1f, b.getScaleX(), 0.001);
        }
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Presiona de nuevo para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }
}
