package quavozo.tv.netvideo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the main looper while Volley, ExoPlayer or other threads work, until a condition holds. */
public final class Looping {
    private Looping() {}

    /** Advances the main looper in 10 ms steps until done holds; false when maxMs of real time pass first. */
    public static boolean until(BooleanSupplier done, long maxMs) {
        long deadline = System.currentTimeMillis() + maxMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }
}
