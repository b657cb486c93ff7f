/*
 * Keeps one process-wide Volley queue that is created on the first getRequestQueue call with a
 * non-null context. Later calls ignore their context and return the same manager. The queue uses a
 * disk cache and the custom network stack, and it is already started when returned. So requests
 * passed to add run right away on its worker threads.
 */
package io.ruto.highwaypoint.network.core;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import io.ruto.highwaypoint.utils.LogUtil;

import java.io.File;

public class RequestManager {
    public static final String DEFAULT_CACHE_DIR = "volley";
    public static final String TAG = "VolleyManager";
    public static RequestManager mInstance = null;
    public RequestQueue mRequestQueue;


    /**
     * The cache lives in a "volley" folder under the external cache directory, or under the
     * internal one when there is no external storage. The cap is 300 * 1024 * 1024 = 314,572,800
     * bytes. initialize() reads existing cache entries on the calling thread before the queue
     * starts.
     */
    private RequestQueue newRequestQueue(Context context, Integer threadPoolSize) {

        File cacheDir;
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            cacheDir = new File(externalCacheDir, DEFAULT_CACHE_DIR);
        } else {
            File internalCacheDir = context.getCacheDir();
            cacheDir = new File(internalCacheDir, DEFAULT_CACHE_DIR);
        }
        RutoNetwork network = new RutoNetwork(new HurlStack(null));
        DiskBasedCache cache = new DiskBasedCache(cacheDir, 300 * 1024 * 1024);
        cache.initialize();

        RequestQueue returnQueue;
        // A null or non-positive size falls back to 4 threads. The constructor passes 20.
        if (null != threadPoolSize && threadPoolSize > 0) {
            returnQueue = new RequestQueue(cache, network, threadPoolSize);
        } else {
            returnQueue = new RequestQueue(cache, network, 4);
        }
        returnQueue.start();
        return returnQueue;
    }

    public RequestManager(Context context) {
        LogUtil.d(TAG, "Volley queue is initialized");
        mRequestQueue = newRequestQueue(context, 20);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. It returns null if no
     * instance exists yet and the context is null.
     */
    public synchronized static RequestManager getRequestQueue(Context context) {
        if (null == mInstance && null != context)
            mInstance = new RequestManager(context);
        return mInstance;
    }

    public Request add(Request<?> request) {
       return mRequestQueue.add(request);
    }

    public RequestQueue getVolleyQueue() {
        // Throws instead of returning null, so callers need no null check.
        if (null != mRequestQueue)
            return mRequestQueue;
        throw new IllegalStateException("RequestQueue is null");
    }
}
