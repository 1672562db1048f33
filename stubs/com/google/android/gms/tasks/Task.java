// Stand-in for Google Play services' com.google.android.gms.tasks.Task (not available here): an
// already finished task; addOnCompleteListener calls the listener at once.
package com.google.android.gms.tasks;

public class Task<T> {

    private final boolean successful;
    private final T result;
    private final Exception exception;

    public Task(boolean successful, T result, Exception exception) {
        this.successful = successful;
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
