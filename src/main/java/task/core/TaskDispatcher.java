/*
 * Holds one listener with the executor that must run it, and decides for a given task whether to
 * post a ListenerRunnable for it. The constructor used fixes the mode: a CompleteListener posts
 * for any task, a FailureListener only when isSuccessful is false, and a SuccessListener only when
 * it is true.
 */
package task.core;

import concurrent.DefaultExecutor;

import dispatch.ListenerRunnable;

import java.util.concurrent.Executor;

public final class TaskDispatcher {
    public final Executor executor;
    public final Object continuation;
    public final Object lock;
    // 0: always run, 1: run only when the task failed, 2: run only when the task succeeded
    public final int mode;

    /**
     * Failure and success modes take a DefaultExecutor, which is what makes the casts in dispatch
     * hold; only the complete mode accepts any Executor.
     */
    public TaskDispatcher(DefaultExecutor executor, FailureListener continuation) {
        this.mode = 1;
        this.lock = new Object();
        this.executor = executor;
        this.continuation = continuation;
    }

    public TaskDispatcher(DefaultExecutor executor, SuccessListener continuation) {
        this.mode = 2;
        this.lock = new Object();
        this.executor = executor;
        this.continuation = continuation;
    }

    public TaskDispatcher(Executor executor, CompleteListener continuation) {
        this.mode = 0;
        this.lock = new Object();
        this.executor = executor;
        this.continuation = continuation;
    }

    private void runDirect(Task task) {
        synchronized (this.lock) {
        }
        this.executor.execute(new ListenerRunnable(this, task));
    }

    private void runOnFailure(Task task) {
        if (task.isSuccessful()) {
            return;
        }
        synchronized (this.lock) {
        }
        ((DefaultExecutor) this.executor).execute(new ListenerRunnable(this, task, (byte) 0));
    }

    public final void dispatch(Task task) {
        switch (this.mode) {
            case 0:
                runDirect(task);
                return;
            case 1:
                runOnFailure(task);
                return;
            default:
                // The extra (byte) 0 and (char) 0 arguments select a different ListenerRunnable
                // constructor for each mode through overloading.
                if (task.isSuccessful()) {
                    synchronized (this.lock) {
                    }
                    ((DefaultExecutor) this.executor).execute(new ListenerRunnable(this, task, (char) 0));
                    return;
                }
                return;
        }
    }
}
