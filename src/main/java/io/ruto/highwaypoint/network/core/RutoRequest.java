/*
 * Abstract Volley request that subclasses extend, adding a retry-policy alias and a compact
 * toString for logs.
 */
package io.ruto.highwaypoint.network.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyLog;

import java.lang.ref.WeakReference;

public abstract class RutoRequest<T> extends Request<T> {

    private void setDefaultHeader(Context context, String authToken) {
    }

    public void setRertyPolicy(RetryPolicy policy) {
        setRetryPolicy(policy);
    }

    public RutoRequest(int method, String url, Response.ErrorListener errorListener) {
        // get() is called right away on the new reference, so the base Request receives the
        // listener object itself.
        super(method, url, (Response.ErrorListener) new WeakReference(errorListener).get());
    }


    @Override
    public final String toString() {
        // With VolleyLog.DEBUG off, a live request prints like "[ ] url-hidden 0x1a2b NORMAL". A
        // cancelled one starts with "[X] ".
        String hexTag = "0x" + Integer.toHexString(getTrafficStatsTag());
        return String.format("%s%s %s %s", new Object[]{isCanceled() ? "[X] " : "[ ] ", VolleyLog.DEBUG ? this.getUrl() : "url-hidden", hexTag, getPriority()});
    }
}
