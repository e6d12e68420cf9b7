/*
 * Finds and checks a media server before the main screen opens. The address comes from the entry
 * field or from the "userver" value saved in the "config" preferences, and a GET probe goes to it
 * with "/APP/?netvideo_app" appended. A reply whose Status has Code 200 and a usable Host stores
 * that Host as "userver", passes it to MainWebview in the "run" extra and closes this screen. Any
 * other reply or a network error only sets the status text and ends loading. The view fields are
 * assigned in onCreate, and every method that reads them throws if that has not happened.
 */
package quavozo.tv.netvideo;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.ViewCompat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.EdgeToEdge;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.graphics.Insets;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class MainSetup extends AppCompatActivity {
    private Button btnConfig;
    private TextView messenger;
    private EditText textUrl;
    private RelativeLayout pConfig;
    /**
     * Time in ms of the last back press that showed the exit toast; 0 until the first press.
     */
    private long backPressedTime;
    /**
     * Saved server read in onCreate; typing does not change it, so it only records whether a
     * server was saved when the screen opened.
     */
    private String urlServer;
    private RequestQueue requestQueue;

    public MainSetup() {
        this.urlServer = "";
    }

    /**
     * Animates both scale axes from their current values to f over 100 ms, so a release during the
     * shrink starts from wherever it reached.
     */
    private final void animatePress(View view, float f) {
        AnimatorSet animatorSet = new AnimatorSet();
        Animator[] animatorArr = new Animator[2];
        animatorArr[0] = ObjectAnimator.ofFloat(view, "scaleX", new float[]{f});
        animatorArr[1] = ObjectAnimator.ofFloat(view, "scaleY", new float[]{f});
        animatorSet.playTogether(animatorArr);
        animatorSet.setDuration(100);
        animatorSet.start();
    }

    /**
     * Starts a probe from the entry field text, or reports that it is empty; the keyboard Done
     * action and the button click both end here.
     */
    @SuppressLint({"SetTextI18n"})
    private final void commands() {
        TextView messenger = this.messenger;
        if (messenger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messenger");
            throw null;
        }
        messenger.setText("");
        EditText editText = this.textUrl;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textUrl");
            throw null;
        }
        String obj = StringsKt.trim(editText.getText().toString()).toString();
        // Whitespace-only input trims to length 0 and stops here without a request.
        if (obj.length() == 0) {
            TextView messenger2 = this.messenger;
            if (messenger2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("messenger");
                throw null;
            }
            messenger2.setText("Ingresa una dirección o IP");
            return;
        }
        String url = URLUtil.isHttpUrl(obj) ? obj : URLUtil.isHttpsUrl(obj) ? obj : "http://".concat(obj);
        // Disables the button for the probe; the reply or error handler enables it again.
        setLoading(true);
        TextView messenger3 = this.messenger;
        if (messenger3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messenger");
            throw null;
        }
        messenger3.setText("Comprobando servidor...");
        getServer(url + "/APP/?netvideo_app");
    }

    /**
     * Only the keyboard Done action starts a probe; Next, Go and other actions are ignored.
     */
    private static final boolean onEditorAction(MainSetup mainSetup, TextView view, int i, KeyEvent keyEvent) {
        // Returning false still lets the default editor handling run.
        if (i == EditorInfo.IME_ACTION_DONE) {
            mainSetup.commands();
        }
        return false;
    }

    /**
     * Public bridge that lets ServerResponseListener reach the private error handler.
     */
    public static void handleError(MainSetup mainSetup, VolleyError volleyError) {
        applyServerError(mainSetup, volleyError);
    }

    /**
     * Two listener instances of the same class are used, one per callback. One RequestQueue serves
     * every probe of this screen and is stopped in onDestroy.
     */
    private final void getServer(String str) {
        com.android.volley.Response.Listener serverResponseListener = new ServerResponseListener(this);
        ServerResponseListener serverResponseListener2 = new ServerResponseListener(this);

        Request stringRequest = new ServerProbeRequest(str, serverResponseListener, serverResponseListener2);
        // The first attempt times out after 8000 ms, with up to 2 retries; Volley grows the
        // timeout by timeout × 1.0 per retry, so waits of 8, 16 and 32 s pass before a
        // TimeoutError.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 2, 1.0F));
        // Built from the application context on the first probe and reused by every later probe
        // from this screen.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Handles a success body shaped like {"Status":{"Code":..,"Host":..}}; getString returns Code
     * as text whether it was sent as a JSON string or number, and parseInt turns it into the int
     * compared with 200.
     */
    private static final void applyServerResponse(MainSetup mainSetup, String str) {
        // Loading ends before parsing, so every outcome below, including the catch, leaves the
        // button usable.
        mainSetup.setLoading(false);
        try {
            JSONObject jSONObject = new JSONObject(str).getJSONObject("Status");
            String string = jSONObject.getString("Code");
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            int code = Integer.parseInt(string);
            String string2 = jSONObject.getString("Host");
            // Rejects a Code other than 200, an empty Host, or the literal text "null", which
            // getString gives for a JSON null.
            if (code != 200 || string2 == null || string2.length() == 0 || Intrinsics.areEqual(string2, "null")) {
                TextView messenger = mainSetup.messenger;
                if (messenger == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("messenger");
                    throw null;
                }
                messenger.setText("El servidor respondió pero no es válido (Err01)");
            } else if (mainSetup.urlServer == null || mainSetup.urlServer.length() == 0) {
                TextView messenger2 = mainSetup.messenger;
                if (messenger2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("messenger");
                    throw null;
                }
                messenger2.setText("Configurando...");
                SharedPreferences sharedPreferences = mainSetup.getSharedPreferences("config", Context.MODE_PRIVATE);
                Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The Host from the reply is stored, not the typed address, and the next launch
                // probes that Host.
                editor.putString("userver", string2);
                editor.apply();
                Intent intent = new Intent(mainSetup, MainWebview.class);
                intent.putExtra("run", string2);
                mainSetup.startActivity(intent);
                // finish() removes this screen, so Back in MainWebview does not return to setup.
                mainSetup.finish();
            } else {
                TextView messenger3 = mainSetup.messenger;
                if (messenger3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("messenger");
                    throw null;
                }
                messenger3.setText("Ingresando...");
                // A Host that answers for a newly entered address replaces the stored one.
                mainSetup.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("userver", string2).apply();
                Intent intent = new Intent(mainSetup, MainWebview.class);
                intent.putExtra("run", string2);
                mainSetup.startActivity(intent);
                mainSetup.finish();
            }
        } catch (Exception e) {
            // Reached when the body is not JSON, when Status, Code or Host is missing, or when
            // Code is not a whole number.
            TextView messenger4 = mainSetup.messenger;
            if (messenger4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("messenger");
                throw null;
            }
            messenger4.setText("Respuesta inesperada del servidor (Err02)");
        }
    }

    /**
     * Sets the status by error class: TimeoutError once the retries run out, NoConnectionError
     * when no connection could be made, and the generic text for any other VolleyError.
     */
    private static final void applyServerError(MainSetup mainSetup, VolleyError volleyError) {
        mainSetup.setLoading(false);
        TextView messenger= mainSetup.messenger;
        if (messenger == null) {
            Intrinsics.throwUninitializedPropertyAccessException("messenger");
            throw null;
        }
        messenger.setText(volleyError instanceof TimeoutError ? "El servidor tardó demasiado en responder. Revisa tu conexión (Err00-T)" : volleyError instanceof NoConnectionError ? "No se pudo conectar. Verifica la dirección y tu conexión (Err00-C)" : "No se pudo contactar el servidor (Err00)");
    }

    /**
     * Public bridge that lets ServerResponseListener reach the private reply handler.
     */
    public static void handleResponse(MainSetup mainSetup, String str) {
        applyServerResponse(mainSetup, str);
    }

    /**
     * This and the next two public methods only forward to private handlers, giving listener
     * objects outside this class a way in.
     */
    public static void onConfigClick(MainSetup mainSetup, View view) {
        handleConfigClick(mainSetup, view);
    }

    public static WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return applyInsetsPadding(view, insets);
    }

    public static boolean onConfigTouch(MainSetup mainSetup, View view, MotionEvent motionEvent) {
        return handleConfigTouch(mainSetup, view, motionEvent);
    }

    /**
     * Pads the view with the left, right and bottom insets of the selected inset types; top
     * padding stays 0, so content reaches the top edge. Returning CONSUMED keeps the insets from
     * reaching child views.
     */
    private static final WindowInsetsCompat applyInsetsPadding(View v, WindowInsetsCompat insets) {
        Intrinsics.checkNotNullParameter(v, "v");
        Intrinsics.checkNotNullParameter(insets, "insets");
        Insets f = insets.getInsets(647);
        Intrinsics.checkNotNullExpressionValue(f, "getInsets(...)");
        v.setPadding(f.left, 0, f.right, f.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Cancel restores the scale as well as up, so an aborted press does not leave the button
     * shrunk. Returning false lets the click listener still fire.
     */
    private static final boolean handleConfigTouch(MainSetup mainSetup, View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Any action other than down, up or cancel, such as a move, changes nothing.
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                Intrinsics.checkNotNull(view);
                mainSetup.animatePress(view, 1.0F);
            }
        } else {
            Intrinsics.checkNotNull(view);
            mainSetup.animatePress(view, 0.92F);
        }
        return false;
    }

    private static final void handleConfigClick(MainSetup mainSetup, View view) {
        mainSetup.commands();
    }

    /**
     * Loading disables the button, dims it to 0.6 alpha and shows the progress panel.
     */
    private final void setLoading(boolean z) {
        Button button = this.btnConfig;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnConfig");
            throw null;
        }
        // With false, the button is enabled at full alpha and the panel is GONE, taking no layout
        // space.
        button.setEnabled(!z);
        Button button2 = this.btnConfig;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnConfig");
            throw null;
        }
        button2.setAlpha(z ? 0.6f : 1.0f);
        RelativeLayout relativeLayout = this.pConfig;
        if (relativeLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pConfig");
            throw null;
        }
        relativeLayout.setVisibility(z ? View.VISIBLE : View.GONE);
    }

    private final void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the views, then either shows the setup prompt or probes the saved server at once, and
     * finally wires the button, keyboard and back handling.
     */
    @Override
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    public void onCreate(Bundle bundle) {
        // Edge-to-edge is enabled before super.onCreate and setContentView, so the window already
        // draws behind the system bars when the layout is inflated.
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        setContentView(ResourceIds.layout.activity_main_setup);
        Window window = getWindow();
        View decorView = getWindow().getDecorView();
        WindowCompat.getInsetsController(window, decorView).setAppearanceLightStatusBars(false);
        View findViewById = findViewById(ResourceIds.id.main);
        InsetsErrorListener insetsErrorListener = new InsetsErrorListener(3);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById, insetsErrorListener);
        this.btnConfig = (Button) findViewById(ResourceIds.id.btn_config);
        this.textUrl = (EditText) findViewById(ResourceIds.id.TextConfig);
        this.messenger = (TextView) findViewById(ResourceIds.id.text_confg_status);
        this.pConfig = (RelativeLayout) findViewById(ResourceIds.id.progressConfig);

        // If Android 13 ask for notifications
        if (Build.VERSION.SDK_INT >= 33) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 101);
        }

        // Focus in text form menu
        EditText editText = this.textUrl;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textUrl");
            throw null;
        }
        editText.requestFocus();

        // If there's a $urlServer in sharedPreferences get the server from the previous time, otherwise ask for the new server
        this.urlServer = getSharedPreferences("config", Context.MODE_PRIVATE).getString("userver", "");
        String str= this.urlServer;
        if (str == null || str.length() == 0) {
            TextView messenger = this.messenger;
            if (messenger == null) {
                Intrinsics.throwUninitializedPropertyAccessException("messenger");
                throw null;
            }
            messenger.setText("Configurar...");
        } else {
            EditText editText2 = this.textUrl;
            if (editText2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("textUrl");
                throw null;
            }
            editText2.setText(this.urlServer);
            TextView messenger2 = this.messenger;
            if (messenger2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("messenger");
                throw null;
            }
            messenger2.setText("Comprobando...");
            RelativeLayout relativeLayout = this.pConfig;
            if (relativeLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pConfig");
                throw null;
            }
            // Only the panel is shown here, not setLoading(true), so the button stays enabled
            // during this automatic probe.
            relativeLayout.setVisibility(View.VISIBLE);
            // The saved value is used as stored, with no http scheme added as commands does for
            // typed input.
            getServer(Intrinsics.stringPlus(this.urlServer, "/APP/?netvideo_app"));
        }
        Button button = this.btnConfig;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnConfig");
            throw null;
        }
        button.setOnTouchListener(new EpgTouchListener(1, this));
        Button button2 = this.btnConfig;
        if (button2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnConfig");
            throw null;
        }
        button2.setOnClickListener(new EpgClickListener(1, this));
        EditText editText3 = this.textUrl;
        if (editText3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("textUrl");
            throw null;
        }
        editText3.setOnEditorActionListener((v, actionId, event) -> onEditorAction(this, v, actionId, event));
        // Exit needs two presses within 2000 ms: a press at t=5000 stores 5000, a second at t=6500
        // exits since 7000 > 6500, and one at t=7500 shows the toast again. Starting from 0, the
        // first press always shows the toast.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (backPressedTime + 2000 > System.currentTimeMillis()) {
                    finishAffinity();
                } else {
                    showToast("Presiona de nuevo para salir");
                    backPressedTime = System.currentTimeMillis();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued probes are not processed after this
        // screen is destroyed.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
