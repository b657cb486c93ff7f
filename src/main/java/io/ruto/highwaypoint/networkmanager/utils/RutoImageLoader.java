/*
 * Provides one shared Volley ImageLoader whose image cache is a disk cache under the app's files
 * directory. getInstance builds the request queue and cache on first use. The inner cache stores
 * each bitmap as PNG bytes keyed by URL and decodes them again on lookup, so cached images stay on
 * disk between runs.
 */
package io.ruto.highwaypoint.networkmanager.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class RutoImageLoader extends ImageLoader {

    public static RutoImageLoader sImageLoader;

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the size Volley's DiskBasedCache keeps the image
     * directory under by removing entries.
     */
    public static final int CACHE_SIZE = 10 * 1024 * 1024;

    public static final String TAG = "RutoImageLoader";


    public static RutoImageLoader getInstance() {
        // Checked once without the lock and again inside it, so two threads that both pass the
        // first check still create only one loader.
        if (null == sImageLoader) {
            synchronized (RutoImageLoader.class) {
                if (null == sImageLoader) {
                    // Needs MyApplication.mInstance to be set before the first call.
                    RequestQueue requestQueue = Volley.newRequestQueue(MyApplication.mInstance);
                    String dir = MyApplication.mInstance.getFilesDir().getAbsolutePath();
                    DiskBasedCache cache = new DiskBasedCache(new File(dir + "/images/"), CACHE_SIZE);
                    // Reads the entries already in the directory, creating it if absent; without
                    // this, lookups would miss images written in earlier runs.
                    cache.initialize();
                    sImageLoader = new RutoImageLoader(requestQueue, cache);
                }
            }
        }

        return sImageLoader;
    }

    public RutoImageLoader(RequestQueue requestQueue, DiskBasedCache imageCache) {
        super(requestQueue, imageCache);
    }

    private static class DiskBasedCache extends com.android.volley.toolbox.DiskBasedCache implements ImageCache {
        public DiskBasedCache(File rootDirectory, int maxCacheSizeInBytes) {
            super(rootDirectory, maxCacheSizeInBytes);
        }

        @Override
        public Bitmap getBitmap(String url) {
            LogUtil.d(TAG, "getBitmap " + url);
            // Returns null for an unknown URL; ImageLoader then downloads the image and later
            // hands it to putBitmap.
            Cache.Entry entry = get(url);
            if (null != entry) {
                byte[] data = entry.data;
                // decodeByteArray gives null for bytes it cannot decode, so the caller sees such
                // an entry the same as a miss.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                LogUtil.d(TAG, "getBitmap returning data from cache ");
                return bitmap;
            } else {
                LogUtil.d(TAG, "getBitmap entry unavailable");
            }
            return null;
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            LogUtil.d(TAG, "putBitmap " + url);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // Only data is filled in; the entry's other fields keep their defaults, and getBitmap
            // never reads them.
            Cache.Entry cacheEntry = new Cache.Entry();
            cacheEntry.data = outputStream.toByteArray();
            put(url, cacheEntry);
        }
    }
}
