// Stand-in for Play services' GoogleAuthUtil (Google's token service, not rebuilt here: a token is asked from the
// token endpoint at highwaypoint.googleapis.base, one per account and scope, so userinfo there knows its account).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    private static final Map<String, String> TOKENS = new HashMap<>();

    /**
     * Never throws UserRecoverableAuthException here, though the real call does when the user must
     * first grant access.
     */
    public static synchronized String getToken(Context context, Account account, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        String key = account.name + "\n" + scope;
        String token = TOKENS.get(key);
        if (token == null) {
            token = requestToken(account.name, scope);
            TOKENS.put(key, token);
        }
        return token;
    }

    private static String requestToken(String accountName, String scope) throws IOException, GoogleAuthException {
        URL url = new URL(System.getProperty("highwaypoint.googleapis.base", "https://www.googleapis.com") + "/oauth2/v4/token");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String body = "account=" + URLEncoder.encode(accountName, "UTF-8") + "&scope=" + URLEncoder.encode(scope, "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                throw new GoogleAuthException("token service answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) bytes.write(buffer, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getString("access_token");
        } catch (JSONException e) {
            throw new GoogleAuthException(e.getMessage());
        } finally {
            connection.disconnect();
        }
    }
}
