package quavozo.tv.netvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import java.lang.reflect.Proxy;
import java.time.Duration;
import netvideo.stub.NetvideoServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainWebviewTest {
    private NetvideoServer srv;
    private String url;
    private ActivityController<MainWebview> c;
    private MainWebview a;
    private WebView w;
    private ShadowWebView sw;

    @Before
    public void start() throws Exception {
        srv = new NetvideoServer(0);
        srv.start();
        url = srv.baseUrl();
    }

    @After
    public void stop() {
        srv.stop();
    }

    private void open(String run, Bundle state) {
        c = Robolectric.buildActivity(MainWebview.class, new Intent().putExtra("run", run));
        a = (state == null ? c.setup() : c.setup(state)).get();
        idle(0);
        w = (WebView) ((FrameLayout) a.findViewById(R.id.webContainer)).getChildAt(0);
        sw = w == null ? null : shadowOf(w);
    }

    private static void idle(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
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

    @Test
    public void loadsRunElseStoredServerElseOpensSetup() {
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit();
        prefs.putString("userver", "http://otro").commit();
        open(url, null);
        assertEquals(url + "/?netvideo_app&android_apk=1.51", sw.getLastLoadedUrl());
        assertTrue(w.getSettings().getJavaScriptEnabled() && w.getSettings().getDomStorageEnabled());
        View bar = a.findViewById(R.id.pb_horizontal), spinner = a.findViewById(R.id.progressBar);
        sw.getWebChromeClient().onProgressChanged(w, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        sw.getWebChromeClient().onProgressChanged(w, 100);
        sw.getWebViewClient().onPageFinished(w, url);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        open(null, null);
        assertEquals("http://otro/?netvideo_app&android_apk=1.51", sw.getLastLoadedUrl());
        prefs.clear().commit();
        open(null, null);
        assertEquals(MainSetup.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timeOutOrErrorReloadsTwiceWhileTheServerAnswersThenTheDialog() {
        open(url, null);
        sw.getWebViewClient().onPageStarted(w, url, null);
        idle(7000);
        sw.getWebChromeClient().onProgressChanged(w, 50);
        idle(7000);
        Looping.until(() -> false, 300);
        assertEquals(0, srv.hits().size());
        idle(1000);
        mainFrameError();
        for (int n = 1; n <= 2; n++) {
            int reloads = n;
            assertTrue(Looping.until(() -> sw.getReloadInvocations() == reloads, 10000));
            mainFrameError();
        }
        assertTrue(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().endsWith("(Err12)"));
        assertEquals(2, sw.getReloadInvocations());
        assertEquals(3, srv.hits().size());
    }

    @Test
    public void serverDownShowsOneDialogThatRetriesOrConfigures() {
        srv.stop();
        open(url, null);
        mainFrameError();
        AlertDialog d = dialog();
        mainFrameError();
        Looping.until(() -> false, 500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        idle(900);
        assertEquals("Reconectando...", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sw.getReloadInvocations());
        idle(200);
        assertEquals(1, sw.getReloadInvocations());
        mainFrameError();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainSetup.class.getName(), i.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        assertTrue(a.isFinishing());
    }

    @Test
    public void bridgeOpensThePlayerFromServerPagesOnly() {
        open(url, null);
        MainWebview.WebAppInterface js = (MainWebview.WebAppInterface) sw.getJavascriptInterface("Android");
        String port = url.substring(url.lastIndexOf(':'));
        for (String page : new String[]{"https://127.0.0.1" + port, "http://otro" + port, "http://127.0.0.1:1", "HTTP://127.0.0.1" + port}) {
            w.loadUrl(page + "/x");
            js.showPlay(url + "/item/vod1");
        }
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainPlayer.class.getName(), i.getComponent().getClassName());
        assertEquals(url + "/item/vod1", i.getStringExtra("url"));
        assertNull(shadowOf(a).getNextStartedActivity());
        c.pause().resume();
        assertEquals(1, sw.getReloadInvocations());
    }

    @Test
    public void stateIsRestoredAndBackWalksHistoryThenExits() {
        open(url, null);
        sw.pushEntryToHistory(url);
        sw.pushEntryToHistory(url + "/item/vod1");
        Bundle state = new Bundle();
        c.saveInstanceState(state);
        open(url, state);
        assertEquals(url + "/item/vod1", w.getUrl());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("Pulsa de nuevo para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(a.isFinishing());
    }
}
