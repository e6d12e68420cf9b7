/*
 * Runs the app from its launcher intent and can set it up against a server given by the "server"
 * system property. In that case it types the address, presses the config button and drives the
 * looper until the button is enabled again or 60 s pass. It then opens each started activity that
 * has a component. Activities are built by class name from each intent's component. Views are
 * printed depth first, skipping any view that is not shown together with its children.
 */
package quavozo.tv.netvideo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from the manifest's launcher activity and prints the screen it ends on. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        Activity a = open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("quavozo.tv.netvideo"));
        String server = System.getProperty("server");
        if (server != null) {
            ((EditText) a.findViewById(R.id.TextConfig)).setText(server);
            View button = a.findViewById(R.id.btn_config);
            button.performClick();
            // The button is disabled while the probe runs; the loop ends when it re-enables or
            // after 60 s of real time.
            for (long end = System.currentTimeMillis() + 60000; !button.isEnabled() && System.currentTimeMillis() < end; ) drive(10);
            // Intents without a component are skipped; after the loop, a is the last activity that
            // was opened.
            for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) if (next.getComponent() != null) a = open(next);
        }
        System.out.println(a.getClass().getName());
        print(a.getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws Exception {
        // setup runs the activity through create, start and resume; the drive afterwards gives
        // loaders and network threads a second to post back.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        drive(1000);
        return a;
    }

    private static void drive(long ms) throws InterruptedException {
        // Each pass idles the looper 10 ms of fake time and then sleeps 10 ms of real time, so
        // other threads can progress.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void print(View v) {
        if (!v.isShown()) return;
        // EditText is tested before TextView because it is a subclass; Button is also a TextView
        // and only changes the label.
        if (v instanceof WebView) System.out.println("WebView: " + shadowOf((WebView) v).getLastLoadedUrl());
        else if (v instanceof EditText) System.out.println("EditText: " + ((EditText) v).getText() + " (" + ((EditText) v).getHint() + ")");
        else if (v instanceof TextView) System.out.println((v instanceof Button ? "Button: " : "TextView: ") + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
