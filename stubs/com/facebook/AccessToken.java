// Stand-in for the Facebook SDK's AccessToken (tokens of the sign-in service, not rebuilt here: made locally at sign-in).
package com.facebook;

import java.util.Collections;
import java.util.Set;

public class AccessToken {
    private static AccessToken currentAccessToken;

    final String token;
    final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Held only in memory, with trackers called directly on this thread; the SDK also caches the
     * token on the device.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old;
        synchronized (AccessToken.class) {
            old = currentAccessToken;
            currentAccessToken = accessToken;
        }
        if (old != accessToken) {
            AccessTokenTracker.notifyChanged(old, accessToken);
        }
    }
}
