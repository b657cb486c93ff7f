// Stand-in for Google Play services' Task (the Play services Tasks library needs Play services' base classes here): an operation that ends with a result or an exception.
package com.google.android.gms.tasks;

/**
 * Made and completed through a TaskCompletionSource. Listeners run on the main thread, also
 * when added after the task has ended.
 */
public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    /** Throws a RuntimeException wrapping the failure if the task failed. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
