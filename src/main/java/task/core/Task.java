/*
 * Abstract task API: add completion, failure or success listeners, and read the result, exception
 * and success flag.
 */
package task.core;

public abstract class Task {
    public abstract TaskImpl addOnCompleteListener(CompleteListener listener);
    public abstract TaskImpl addOnFailureListener(FailureListener listener);
    public abstract TaskImpl addOnSuccessListener(SuccessListener listener);
    public abstract Exception getException();
    public abstract Object getResult();
    public abstract boolean isSuccessful();
}
