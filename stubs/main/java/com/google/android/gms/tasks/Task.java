/*
 * Stand-in for Google Pay (play-services-wallet is not served): a task that has already completed with
 * its result.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Runs at once, unlike Google's.
        listener.onComplete(this);
        return this;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        return result;
    }
}
