/*
 * Callback handed only the Exception that a Task ended with.
 */
package task.core;

public interface FailureListener {
    void onFailure(Exception exception);
}
