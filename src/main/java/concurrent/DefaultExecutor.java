/*
 * Hands every command to a Handler bound to the main looper, so it runs later on the UI thread
 * rather than inside the caller.
 */
package concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each command on the main looper.
 */
public final class DefaultExecutor implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable command) {
        this.handler.post(command);
    }
}
