// Stand-in for Google Play services' PendingResult (Play services cannot run here): a result that is set once, awaited or called back.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The API that made it calls setResult once, from any thread. The callback runs on the main
 * thread; await blocks the calling thread (not to be used on the main thread).
 */
public class PendingResult<R extends Result> {
    private final CountDownLatch done = new CountDownLatch(1);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private R result;
    private ResultCallback<? super R> callback;

    public PendingResult() {
    }

    /** A result that is already there. */
    public PendingResult(R result) {
        setResult(result);
    }

    public void setResult(R result) {
        ResultCallback<? super R> waiting;
        synchronized (this) {
            this.result = result;
            waiting = callback;
            callback = null;
            done.countDown();
        }
        if (waiting != null) {
            deliver(waiting, result);
        }
    }

    public R await() {
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    /** Null if the result is not there within the time. */
    public R await(long time, TimeUnit unit) {
        try {
            done.await(time, unit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        R ready;
        synchronized (this) {
            if (done.getCount() > 0) {
                this.callback = callback;
                return;
            }
            ready = result;
        }
        deliver(callback, ready);
    }

    private void deliver(final ResultCallback<? super R> callback, final R result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
