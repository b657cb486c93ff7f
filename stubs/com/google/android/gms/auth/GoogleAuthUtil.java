// Stand-in for Play services' GoogleAuthUtil (Google's token service, not rebuilt here: tokens are made locally, one per account and scope).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final Map<String, String> TOKENS = new HashMap<>();

    public static synchronized String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        String key = account.name + "\n" + scope;
        String token = TOKENS.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.put(key, token);
        }
        return token;
    }
}
