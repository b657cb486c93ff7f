/*
 * Runs blocking HTTP GET or POST calls with HttpURLConnection and returns the response body as
 * text. The two public entry points differ only in headers: makeServiceCall borrows the auth
 * headers a Volley RutoTextRequest would carry, through defaultHeaders, while
 * makeServiceCallWOHeader sends only a form Content-Type on POST. Both hand off to call, which
 * encodes the parameters, sends them and reads the whole response as UTF-8. Because each call
 * blocks until the server answers or times out, callers run it off the main thread.
 */
package io.ruto.highwaypoint.JsonWebservice;


import com.android.volley.Request;

import io.ruto.highwaypoint.network.core.CommonNetworkUtil;
import io.ruto.highwaypoint.network.core.RutoAPIRequester;
import io.ruto.highwaypoint.network.core.RutoTextRequest;
import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Blocking HTTP calls for the AsyncTasks: method GET sends the parameters as the query string,
 * POST sends them as a form body. The result is the response body, or null when the call fails or
 * the server answers with a non-2xx status.
 */
public class ServiceHandler {

    public static final String TAG = "ServiceHandler";
    /**
     * call treats every method value other than POST as GET, so 0, GET or any other number sends
     * the parameters as a query string.
     */
    public static final int GET = 1;
    public static final int POST = 2;

    public ServiceHandler() {
    }

    /**
     * Here params is null, so call sends an empty query; a POST then writes an empty body.
     */
    public String makeServiceCall(String url, int method) {
        return makeServiceCall(url, method, null);
    }

    /**
     * Sends the app's auth headers (authToken, id, userId), the same as the Volley requests.
     */
    public String makeServiceCall(String url, int method, List<? extends NameValuePair> params) {
        // The Volley method is chosen the same way call picks its verb, so the headers match the
        // request that is actually sent.
        return call(url, method, params, defaultHeaders(method == POST ? Request.Method.POST : Request.Method.GET, url));
    }

    /**
     * Without the app's auth headers, for outside services.
     */
    public String makeServiceCallWOHeader(String url, int method, List<? extends NameValuePair> params) {
        Map<String, String> headers = new HashMap<>();
        if (method == POST) {
            // Only POST gets this header, because only POST writes the encoded form into the body.
            headers.put("Content-Type", RutoTextRequest.CONTENT_TYPE_URL_ENCODED);
        }
        return call(url, method, params, headers);
    }

    /** The headers RutoAPIRequester.setDefaultHeader puts on a request of this method and URL. */
    static Map<String, String> defaultHeaders(int volleyMethod, String url) {
        // This request object is built only so setDefaultHeader can fill in its headers; it is
        // never sent here.
        RutoTextRequest request = new RutoTextRequest(volleyMethod, url, null);
        new RutoAPIRequester().setDefaultHeader(MyApplication.getInstance(), request);
        return request.getHeaders();
    }

    private String call(String url, int method, List<? extends NameValuePair> params, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            // The pairs are joined as name=value with & and percent-encoded as UTF-8; for example,
            // lat=12.9 and user_id=7 give "lat=12.9&user_id=7".
            String query = params == null ? "" : URLEncodedUtils.format(params, "UTF-8");
            if (method != POST && !query.isEmpty()) {
                // If the URL already has a query, the parameters are appended with &; for example,
                // "a?x=1" becomes "a?x=1&lat=12.9".
                url += (url.contains("?") ? "&" : "?") + query;
            }
            LogUtil.d(TAG, "makeServiceCall " + (method == POST ? "POST " : "GET ") + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each get the shared timeout, so a stalled server ends in an
            // exception that the catch below turns into null.
            connection.setConnectTimeout(CommonNetworkUtil.DEFAULT_TIMEOUT_MS);
            connection.setReadTimeout(CommonNetworkUtil.DEFAULT_TIMEOUT_MS);
            connection.setRequestMethod(method == POST ? "POST" : "GET");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == POST) {
                // Output must be enabled before getOutputStream, or the body cannot be written.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = connection.getResponseCode();
            // For example, 204 passes and yields an empty string, while 404 returns null.
            if (status < 200 || status >= 300) {
                LogUtil.e(TAG, "makeServiceCall HTTP " + status + " " + url);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The body is read in 8 KB chunks up to the end of the stream and decoded only once at
            // the end, so a multibyte UTF-8 character split across two chunks still decodes
            // correctly.
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A bad URL, an I/O error or a timeout all give null, the same result as a non-2xx
            // status, so callers cannot tell these cases apart.
            LogUtil.e(TAG, "makeServiceCall " + url + " " + e);
            return null;
        } finally {
            // Disconnecting in finally also covers the early return on a non-2xx status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
