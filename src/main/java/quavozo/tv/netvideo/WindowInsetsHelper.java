package quavozo.tv.netvideo;

import android.view.WindowInsetsController;

/**
 * WindowInsetsController exists only from API 30, so callers must check the SDK level before
 * calling this.
 */
public abstract class WindowInsetsHelper {
    /** Las barras del sistema ocultas reaparecen de forma transitoria al deslizar. */
    public static void setBarsBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        );
    }
}
