// Stand-in for Google Play services' TaskCompletionSource (the Play services Tasks library needs Play services' base classes here): makes a Task and ends it.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {
    private final Outcome<TResult> task = new Outcome<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        // A second setResult or setException just overwrites the stored outcome here; the Play
        // services TaskCompletionSource throws an IllegalStateException once the task is complete.
        task.end(result, null);
    }

    public void setException(Exception e) {
        task.end(null, e);
    }

    private static final class Outcome<T> extends Task<T> {
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
        private final List<OnFailureListener> failureListeners = new ArrayList<>();
        private boolean complete;
        private T result;
        private Exception exception;

        void end(T result, Exception exception) {
            List<OnSuccessListener<? super T>> successes;
            List<OnFailureListener> failures;
            synchronized (this) {
                complete = true;
                this.result = result;
                this.exception = exception;
                successes = new ArrayList<>(successListeners);
                failures = new ArrayList<>(failureListeners);
                successListeners.clear();
                failureListeners.clear();
            }
            for (OnSuccessListener<? super T> listener : successes) {
                notifySuccess(listener);
            }
            for (OnFailureListener listener : failures) {
                notifyFailure(listener);
            }
        }

        @Override
        public synchronized boolean isComplete() {
            return complete;
        }

        @Override
        public synchronized boolean isSuccessful() {
            return complete && exception == null;
        }

        @Override
        public synchronized T getResult() {
            if (exception != null) {
                throw new RuntimeException(exception);
            }
            return result;
        }

        @Override
        public synchronized Exception getException() {
            return exception;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            synchronized (this) {
                if (!complete) {
                    successListeners.add(listener);
                    return this;
                }
            }
            notifySuccess(listener);
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            synchronized (this) {
                if (!complete) {
                    failureListeners.add(listener);
                    return this;
                }
            }
            notifyFailure(listener);
            return this;
        }

        private void notifySuccess(final OnSuccessListener<? super T> listener) {
            if (exception == null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(result);
                    }
                });
            }
        }

        private void notifyFailure(final OnFailureListener listener) {
            if (exception != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(exception);
                    }
                });
            }
        }
    }
}
