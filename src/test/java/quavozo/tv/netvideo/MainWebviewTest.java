package quavozo.tv.netvideo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import netvideo.stub.NetvideoServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainWebviewTest {
    private NetvideoServer srv;
    private ActivityController<MainWebview> c;
    private MainWebview a;
    private WebView w;
    private ShadowWebView sw;

    @Before
    public void start() throws Exception {
        srv = new NetvideoServer(0);
        srv.start();
    }

    @After
    public void stop() {
        srv.stop();
    }

    private void open(String run, Bundle state) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainWebview.class);
        c = Robolectric.buildActivity(MainWebview.class, run == null ? i : i.putExtra("run", run)).setup(state);
        a = c.get();
        shadowOf(getMainLooper()).idle();
        w = (WebView) ((FrameLayout) a.findViewById(R.id.webContainer)).getChildAt(0);
        sw = w == null ? null : shadowOf(w);
    }

    private void mainFrameError() {
        WebResourceRequest r = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, x) -> m.getReturnType() == boolean.class ? true : Uri.EMPTY);
        sw.getWebViewClient().onReceivedError(w, r, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "x"; }
        });
    }

    private AlertDialog dialog() {
        assertTrue(Looping.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private long heads() {
        return srv.hits().stream().filter(h -> h.method().equals("HEAD")).count();
    }

    @Test
    public void loadsRunElseStoredServerElseOpensSetup() {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("userver", "http://otro").commit();
        open(srv.baseUrl(), null);
        assertEquals(srv.baseUrl() + "/?netvideo_app&android_apk=1.51", sw.getLastLoadedUrl());
        assertTrue(w.getSettings().getJavaScriptEnabled() && w.getSettings().getDomStorageEnabled());
        sw.getWebChromeClient().onProgressChanged(w, 40);
        assertEquals(View.VISIBLE, a.findViewById(R.id.pb_horizontal).getVisibility());
        sw.getWebChromeClient().onProgressChanged(w, 100);
        sw.getWebViewClient().onPageFinished(w, sw.getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.pb_horizontal).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
        open(null, null);
        assertEquals("http://otro/?netvideo_app&android_apk=1.51", sw.getLastLoadedUrl());
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().clear().commit();
        open(null, null);
        assertEquals(MainSetup.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whileServerAnswersTwoSilentReloadsThenDialog() {
        open(srv.baseUrl(), null);
        mainFrameError();
        assertTrue(Looping.until(() -> sw.getReloadInvocations() == 1, 10000));
        mainFrameError();
        assertTrue(Looping.until(() -> sw.getReloadInvocations() == 2, 10000));
        mainFrameError();
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().endsWith("(Err12)"));
        assertEquals(2, sw.getReloadInvocations());
    }

    @Test
    public void serverDownShowsOneDialogWhoseButtonsRetryOrConfigure() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        open("http://127.0.0.1:" + closed.getLocalPort(), null);
        mainFrameError();
        AlertDialog d = dialog();
        mainFrameError();
        Looping.until(() -> false, 500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(999));
        assertFalse(d.isShowing());
        assertEquals("Reconectando...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sw.getReloadInvocations());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, sw.getReloadInvocations());
        mainFrameError();
        AlertDialog again = dialog();
        assertNotSame(d, again);
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainSetup.class.getName(), i.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        assertTrue(a.isFinishing());
    }

    @Test
    public void eightSecondsWithoutProgressTimeOutOnceAndLateErrorIsIgnored() {
        open(srv.baseUrl(), null);
        sw.getWebViewClient().onPageStarted(w, sw.getLastLoadedUrl(), null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        sw.getWebChromeClient().onProgressChanged(w, 50);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, heads());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        mainFrameError();
        assertTrue(Looping.until(() -> sw.getReloadInvocations() == 1, 10000));
        Looping.until(() -> false, 500);
        assertEquals(1, heads());
    }

    @Test
    public void bridgeOpensPlayerOnlyFromServerPagesAndReturnReloads() {
        open(srv.baseUrl(), null);
        MainWebview.WebAppInterface js = (MainWebview.WebAppInterface) sw.getJavascriptInterface("Android");
        String port = srv.baseUrl().substring(srv.baseUrl().lastIndexOf(':'));
        for (String page : new String[]{"https://127.0.0.1" + port, "http://otro" + port, "http://127.0.0.1:1"}) {
            w.loadUrl(page + "/");
            js.showPlay(srv.baseUrl() + "/item/vod1");
            assertNull(page, shadowOf(a).getNextStartedActivity());
        }
        w.loadUrl("HTTP://127.0.0.1" + port + "/x");
        js.showPlay(srv.baseUrl() + "/item/vod1");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainPlayer.class.getName(), i.getComponent().getClassName());
        assertEquals(srv.baseUrl() + "/item/vod1", i.getStringExtra("url"));
        c.pause().resume();
        assertEquals(1, sw.getReloadInvocations());
    }

    @Test
    public void backWalksHistoryThenDoublePressExitsAndStateIsRestored() {
        open(srv.baseUrl(), null);
        w.loadUrl(srv.baseUrl() + "/item/vod1");
        Bundle state = new Bundle();
        c.saveInstanceState(state);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Pulsa de nuevo para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
        open(srv.baseUrl(), state);
        assertEquals(srv.baseUrl() + "/item/vod1", w.getUrl());
    }
}
