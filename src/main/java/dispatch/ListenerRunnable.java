package dispatch;

import task.core.CompleteListener;
import task.core.FailureListener;
import task.core.SuccessListener;
import task.core.Task;
import task.core.TaskDispatcher;

/**
 * Hands the task to the dispatcher's listener under the dispatcher's lock. The dispatcher's mode
 * picks what the listener gets: 0 the task, 1 its exception, 2 its result. The byte and char
 * constructors are the ones the failure and success modes call.
 */
public final class ListenerRunnable implements Runnable {
    public final TaskDispatcher dispatcher;
    public final Task task;

    public ListenerRunnable(TaskDispatcher dispatcher, Task task) {
        this.dispatcher = dispatcher;
        this.task = task;
    }

    public ListenerRunnable(TaskDispatcher dispatcher, Task task, byte failure) {
        this(dispatcher, task);
    }

    public ListenerRunnable(TaskDispatcher dispatcher, Task task, char success) {
        this(dispatcher, task);
    }

    @Override
    public final void run() {
        synchronized (this.dispatcher.lock) {
            switch (this.dispatcher.mode) {
                case 0:
                    ((CompleteListener) this.dispatcher.continuation).onComplete(this.task);
                    return;
                case 1:
                    ((FailureListener) this.dispatcher.continuation).onFailure(this.task.getException());
                    return;
                default:
                    ((SuccessListener) this.dispatcher.continuation).onSuccess(this.task.getResult());
                    return;
            }
        }
    }
}
