// Stand-in for Firebase Dynamic Links' DynamicLink (the Dynamic Links service is not rebuilt here: short links are made locally).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class DynamicLink {

    public static final class AndroidParameters {

        public static final class Builder {
            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static final class Builder {
        private Uri link;
        private String domain;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        /**
         * The parameters are ignored here, while Firebase adds them to the link.
         */
        public Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        /** https://domain/code, the code made from the link; FirebaseDynamicLinks resolves it back to the link. */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
            if (link == null || domain == null) {
                source.setException(new IllegalArgumentException("link and domain are required"));
            } else {
                // Made locally, not by Firebase's service: the link's hash, cleared to 31 bits, in
                // base 36.
                String code = Integer.toString(link.toString().hashCode() & 0x7fffffff, 36);
                Uri shortLink = new Uri.Builder().scheme("https").authority(domain).appendPath(code).build();
                FirebaseDynamicLinks.getInstance().remember(shortLink, link);
                source.setResult(new ShortDynamicLink(shortLink));
            }
            return source.getTask();
        }
    }
}
