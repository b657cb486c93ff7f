package io.ruto.highwaypoint.JsonWebservice;

import com.android.volley.Request;

import io.ruto.highwaypoint.network.core.CommonNetworkUtil;
import io.ruto.highwaypoint.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Form POSTs through OkHttp for the shop rating and the app feedback, with the app's auth headers.
 * The result is the response body, or null when the call fails or the status is not 2xx.
 */
public class OkHttpHandler {

    public static final String TAG = "OkHttpHandler";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(CommonNetworkUtil.DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .readTimeout(CommonNetworkUtil.DEFAULT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Rates a shop: user_id, rating, feedback and money (whether money was spent there).
     */
    public String makeOkHttpPostCall(String url, String userId, String rating, String feedback, String money) {
        FormBody.Builder form = new FormBody.Builder();
        add(form, "user_id", userId);
        add(form, "rating", rating);
        add(form, "feedback", feedback);
        add(form, "money", money);
        return post(url, form.build());
    }

    /**
     * Sends the user's feedback about the app: user_id and feedback.
     */
    public String makeOkHttpPostCallFeedback(String url, String userId, String feedback) {
        FormBody.Builder form = new FormBody.Builder();
        add(form, "user_id", userId);
        add(form, "feedback", feedback);
        return post(url, form.build());
    }

    /**
     * Like CommonBodyParams.add, a null value is left out of the form.
     */
    private static void add(FormBody.Builder form, String name, String value) {
        if (value != null) {
            form.add(name, value);
        }
    }

    private String post(String url, FormBody body) {
        okhttp3.Request.Builder request = new okhttp3.Request.Builder().url(url).post(body);
        for (Map.Entry<String, String> header : ServiceHandler.defaultHeaders(Request.Method.POST, url).entrySet()) {
            request.header(header.getKey(), header.getValue());
        }
        Response response = null;
        try {
            response = CLIENT.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                LogUtil.e(TAG, "post HTTP " + response.code() + " " + url);
                return null;
            }
            return response.body().string();
        } catch (Exception e) {
            LogUtil.e(TAG, "post " + url + " " + e);
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
