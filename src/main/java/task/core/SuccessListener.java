/*
 * Callback handed only the result object that a Task ended with.
 */
package task.core;

public interface SuccessListener {
    void onSuccess(Object result);
}
