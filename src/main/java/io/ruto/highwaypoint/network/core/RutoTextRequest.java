/*
 * Builds a Volley request whose response body is returned as a String, with per-request headers, a
 * body taken from raw text or an object serialized by Gson, and a body content type. The
 * constructor sets a shared tag, turns off caching and sets the retry policy. Volley then calls
 * getHeaders, getBody and getBodyContentType to send the request, and parseNetworkResponse to read
 * the reply. The decoded text goes through deliverResponse to the RutoVolleyListener, which wraps
 * it for its callback. Failures go to deliverError, which passes them on first and then logs them.
 */
package io.ruto.highwaypoint.network.core;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.GsonBuilder;

import io.ruto.highwaypoint.utils.LogUtil;
import io.ruto.highwaypoint.utils.StringZipper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RutoTextRequest extends RutoRequest<String> {

    public static String logTag = "RutoTextRequest";

    /**
     * This flag and prefix are never read in this class.
     */
    public static final boolean ENABLE_LOG_FOR_NETWORK_DATA_USAGE = false;
    public static final String LOG_PREFIX_FOR_NETWORK_DATA_USAGE = "";
    /**
     * Every instance is tagged with this value, so all of them can be cancelled together through
     * the queue's cancelAll with this tag.
     */
    public static final String REQUEST_TAG = "RUTO_REQUEST";



    /**
     * Used only for logging; the constructor overwrites it from the method code.
     */
    public String mMethodName = "GET";
    public String mUrl;

    public RutoVolleyListener listener;

    /**
     * Returned from getParams. Volley encodes these as a form body only when no body has been set
     * through setBody.
     */
    public Map<String, String> params;

    /**
     * With DefaultRetryPolicy, the one retry waits 5000 + 5000 * 1.0 = 10000 ms before timing out.
     */
    public static final int MAX_RETRIES = 1;
    public static final int TIMEOUT_MS = 5000;
    public static final float BACKOFF_MULT = 1.0f;

    /**
     * Returned as the live map from getHeaders. Adding the same key twice replaces the earlier
     * value.
     */
    public final Map<String, String> mHeaderMap = new HashMap<>();

    /**
     * Defaults to a form-encoded content type. Callers that send JSON must switch it through
     * setBodyContentType.
     */
    public String contentType = CONTENT_TYPE_URL_ENCODED;
    public static final String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";
    public static final String CONTENT_TYPE_URL_ENCODED = "application/x-www-form-urlencoded;charset=UTF-8";
    public static final String CONTENT_TYPE_TEXT_XML = "text/xml";

    public RutoTextRequest(int method, String url, RutoVolleyListener listener) {
        super(method, url, listener);


        this.listener = listener;
        this.setTag(REQUEST_TAG);

        setShouldCache(false);

        // Replaces Volley's default retry policy. setTimeout can override it later for a single
        // request.
        setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT));

        LogUtil.i(logTag, "Request ----------------------------------------------------------");
        // Method codes not listed here, such as HEAD or OPTIONS, keep the default name "GET",
        // which only affects the logs.
        switch (method) {
            case Request.Method.GET:
                mMethodName = "GET";
                break;
            case Request.Method.POST:
                mMethodName = "POST";
                break;
            case Request.Method.PUT:
                mMethodName = "PUT";
                break;
            case Request.Method.DELETE:
                mMethodName = "DELETE";
                break;
            case Request.Method.PATCH:
                mMethodName = "PATCH";
                break;
        }
        mUrl = url;

        LogUtil.i(logTag, "################################");
        LogUtil.i(logTag, "Request");
        LogUtil.i(logTag, "[API] " + url);
        LogUtil.v(logTag, "[METHOD]" + mMethodName);
    }

    /**
     * Returns this so calls can be chained. Headers must be added before the request is queued,
     * because Volley reads getHeaders when it sends.
     */
    public RutoTextRequest addHeader(String key, String value) {
        LogUtil.v(logTag, "[Header] " +key + " : " + value);
        mHeaderMap.put(key, value);
        return this;
    }


    @Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        LogUtil.v(logTag, "################################");
        LogUtil.v(logTag, "Response");
        LogUtil.v(logTag, "[API]" + mUrl);
        LogUtil.v(logTag, "[METHOD]" + mMethodName);


        LogUtil.v(logTag, "[STATUS]" + response.statusCode);
        LogUtil.v(logTag, "Encoding  : " + response.headers.get("Content-Encoding"));
        LogUtil.v(logTag, "[TYPE]" + response.headers.get("Content-type"));
        if (response.data != null) {
            LogUtil.v(logTag, "Length : " + response.data.length);
        }

        try {
            long networkTime = response.networkTimeMs;
            LogUtil.v(logTag,"response.networkTimeMs: " + response.networkTimeMs);
            String parsed;

            // gzip-encoded bodies are unzipped, everything else is decoded with the response charset
            if (TextUtils.equals(response.headers.get("Content-Encoding"), "gzip")) {
                parsed = StringZipper.unzipStringFromBytes(response.data);
            } else {
                // parseCharset falls back to UTF-8 when the Content-Type header gives no charset.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            }

            // A blank or empty body gives a success with a null result and no cache entry, so the
            // listener receives null instead of "".
            if (!TextUtils.isEmpty(parsed)) {
                respLog(parsed);
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            return Response.success(null, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ParseError parseError = new ParseError(e);
            return Response.error(parseError);
        } catch (IOException e) {
            e.printStackTrace();
            ParseError parseError = new ParseError(e);
            return Response.error(parseError);
        }


    }

    /**
     * Logs the body in slices of 2362 chars. For a 5000-char body, 5000 / 2362 = 2 plus 1 makes 3
     * slices: [0,2362), [2362,4724) and [4724,5000). A length that is an exact multiple logs one
     * final empty slice.
     */
    private void respLog(String data) {
        int len = data.length();
        final int LOG_CHUNK_SIZE = 2362;
        int chunkCount = len / LOG_CHUNK_SIZE + 1; // integer division
        // At 21 or more slices, which is a body of 47240 chars or more, only the first slice is
        // logged.
        if (chunkCount > 20) chunkCount = 1;
        for (int i = 0; i < chunkCount; i++) {
            final int max = len <= (i + 1) * LOG_CHUNK_SIZE ? len : (i + 1) * LOG_CHUNK_SIZE;
            if (i == 0) {
                LogUtil.i(logTag, "Response ----------------------------------------------------------");
                // The first entry logs the first slice, and later entries log the slices from i *
                // LOG_CHUNK_SIZE onward.
                LogUtil.v(logTag, "[BODY] " + data.substring(0, max));
            } else {
                String s = data.substring(i * LOG_CHUNK_SIZE, max);
                LogUtil.v(logTag, s);
            }
        }
    }


    @Override
    public void deliverResponse(String response) {
        // The listener must be non-null. It receives the parsed String, or null for an empty body.
        listener.onResponse(response);
    }


    @Override
    public Map<String, String> getParams() {

        return params;
    }


    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        LogUtil.v(logTag, "################################");
        LogUtil.v(logTag, "Response");

        if (error != null) {
            LogUtil.v(logTag, "[ERRORCONTENT] " + error.toString());
            if (error.networkResponse != null) {
                LogUtil.v(logTag, "[STATUS] " + error.networkResponse.statusCode);
            }
        }

        LogUtil.v(logTag, "################################");
    }


    public byte[] mBodyBytes;

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Without an explicit body, Volley's default encodes getParams() as a form body, and that
        // is null when params is null or empty.
        if (mBodyBytes == null) {
            return super.getBody();
        }
        return mBodyBytes;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaderMap;
    }


    /**
     * params must not be null. The bytes use the platform default charset, while the content type
     * is set separately.
     */
    public void setBody(String params) {
        LogUtil.v(logTag, "[body] " + (params != null ? "" + params.length() : ""));
        LogUtil.i(logTag, "################################");
        mBodyBytes = params.getBytes();
    }

    /**
     * Java overload resolution sends String and CommonBodyParams arguments to their own overloads.
     * Any other object is serialized to JSON, and HTML characters are kept unescaped.
     */
    public void setBody(Object resquestModel) {

        String requestString = new GsonBuilder().disableHtmlEscaping().create().toJson(resquestModel);

        LogUtil.i(logTag, "################################");
        mBodyBytes = (requestString).getBytes();

    }

    /**
     * Any exception from toString(false) is printed and swallowed, so mBodyBytes keeps its earlier
     * value, or stays null.
     */
    public void setBody(CommonBodyParams bodyParams) {
        try {
            setBody(bodyParams.toString(false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBodyContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setTimeout(int timeout, int maxRetries, float backoffMult) {
        setRertyPolicy(new DefaultRetryPolicy(timeout, maxRetries, backoffMult));
    }
}
