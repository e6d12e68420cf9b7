/*
 * Callback handed the whole Task, so it can read its result or exception.
 */
package task.core;

public interface CompleteListener {
    void onComplete(Task task);
}
