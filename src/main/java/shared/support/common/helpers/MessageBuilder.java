package shared.support.common.helpers;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;

/**
 * Small static helpers for building message strings, logging caught exceptions, making one-value
 * request bundles and setting a Volley retry policy.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    // Builders: each starts a new StringBuilder holding the given text.

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder create(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder start(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder startMessage(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder from(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder build(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder concat(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    // Joins: return the concatenated text.

    public static String build(String first, String second) {
        return first + second;
    }

    public static String buildMessage(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    public static String join(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Appends both parts to the given builder and returns its whole text.
     */
    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static Bundle bundleOf(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    // Logging of caught exceptions: the message is the given text followed by the exception's
    // message, logged under the tag.

    public static void logError(Throwable e, CharSequence message, String tag) {
        Log.d(tag, message + String.valueOf(e.getLocalizedMessage()));
    }

    public static void logException(Throwable e, CharSequence message, String tag) {
        Log.d(tag, message + String.valueOf(e.getLocalizedMessage()));
    }

    public static void report(Throwable e, CharSequence message, String tag) {
        Log.e(tag, message.toString(), e);
    }

    public static void applyRetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier, Request<?> request) {
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, maxRetries, backoffMultiplier));
    }
}
