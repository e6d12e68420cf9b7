/*
 * Completes a task with a result or an exception and passes it to listeners through one TaskQueue.
 * Each setter stores its value, marks the task complete and drains the queue. Each add-listener
 * call wraps its listener in a TaskDispatcher on TaskExecutors.executor and enqueues it, draining
 * at once if the task is already complete.
 */
package task.core;

/**
 * The concrete Task. It holds a result or an exception, and its queue hands it to the listeners
 * when it completes, or at once for a listener added after that.
 */
public final class TaskImpl extends Task {
    private final TaskQueue queue = new TaskQueue();
    /**
     * Written after result or exception, so a thread that reads it as true through this volatile
     * also sees the stored value.
     */
    private volatile boolean complete;
    private Object result;
    private Exception exception;

    public final void setResult(Object result) {
        this.result = result;
        this.complete = true;
        this.queue.drain(this);
    }

    public final void setException(Exception exception) {
        this.exception = exception;
        this.complete = true;
        this.queue.drain(this);
    }

    /**
     * The complete check comes after the enqueue, so a listener added once the task is finished is
     * still drained.
     */
    private TaskImpl enqueue(TaskDispatcher dispatcher) {
        this.queue.enqueue(dispatcher);
        if (this.complete) {
            this.queue.drain(this);
        }
        return this;
    }

    @Override
    public final TaskImpl addOnCompleteListener(CompleteListener listener) {
        return enqueue(new TaskDispatcher(TaskExecutors.executor, listener));
    }

    @Override
    public final TaskImpl addOnFailureListener(FailureListener listener) {
        return enqueue(new TaskDispatcher(TaskExecutors.executor, listener));
    }

    @Override
    public final TaskImpl addOnSuccessListener(SuccessListener listener) {
        return enqueue(new TaskDispatcher(TaskExecutors.executor, listener));
    }

    @Override
    public final Exception getException() {
        return this.exception;
    }

    @Override
    public final Object getResult() {
        return this.result;
    }

    @Override
    public final boolean isSuccessful() {
        // A null result still counts as success; only an unfinished task or a stored exception
        // gives false.
        return this.complete && this.exception == null;
    }
}
