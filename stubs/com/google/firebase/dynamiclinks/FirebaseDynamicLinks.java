// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (the Dynamic Links service is not rebuilt here: links are read from the Intent).
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;

    private final Map<Uri, Uri> shortLinks = new HashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    synchronized void remember(Uri shortLink, Uri link) {
        shortLinks.put(shortLink, link);
    }

    /**
     * The deep link the Intent's data carries: a short link made here resolves to its link, a long
     * dynamic link to its "link" parameter, any other URI is the link itself; no data, no link.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        Uri data = intent.getData();
        Uri link;
        synchronized (this) {
            link = shortLinks.get(data);
        }
        if (link == null && data != null && data.isHierarchical() && data.getQueryParameter("link") != null) {
            link = Uri.parse(data.getQueryParameter("link"));
        } else if (link == null) {
            link = data;
        }
        source.setResult(link == null ? null : new PendingDynamicLinkData(link));
        return source.getTask();
    }
}
