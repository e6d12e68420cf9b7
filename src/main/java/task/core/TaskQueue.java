/*
 * Collects TaskDispatchers and later hands each one the same task, exactly once, since polling
 * removes it. drain lets one thread at a time run the queue: a call that finds draining set, or no
 * queue yet, returns at once, and the running loop also picks up dispatchers added meanwhile.
 */
package task.core;

import java.util.ArrayDeque;

public final class TaskQueue {
    public ArrayDeque queue;
    public boolean draining;
    public final Object lock = new Object();

    public final void enqueue(TaskDispatcher dispatcher) {
        synchronized (this.lock) {
            if (this.queue == null) {
                this.queue = new ArrayDeque();
            }
            this.queue.add(dispatcher);
        }
    }

    public final void drain(Task task) {
        synchronized (this.lock) {
            if (this.queue == null || this.draining) {
                return;
            }
            this.draining = true;
        }
        TaskDispatcher dispatcher;
        while (true) {
            synchronized (this.lock) {
                dispatcher = (TaskDispatcher) this.queue.poll();
                if (dispatcher == null) {
                    this.draining = false;
                    return;
                }
            }
            dispatcher.dispatch(task);
        }
    }
}
