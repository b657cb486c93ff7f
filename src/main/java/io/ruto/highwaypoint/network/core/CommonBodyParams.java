/*
 * Collects name/value pairs for a request body and turns them into either a map or a URL-encoded
 * form string. Pairs with a null value are dropped as they are added, so neither output ever holds
 * a null value. TAG is static, so each new instance overwrites the log tag that every instance
 * uses.
 */
package io.ruto.highwaypoint.network.core;

import io.ruto.highwaypoint.utils.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonBodyParams {
    public static String TAG;
    public ArrayList<NameValuePair> nameValuePairs;

    public CommonBodyParams(String str) {
        this.nameValuePairs = new ArrayList<>();
        TAG = str;
    }

    /**
     * Returns this so calls can be chained. Duplicate names are kept as separate list entries.
     */
    public CommonBodyParams add(String name, String value) {
        if (value != null) {
            this.nameValuePairs.add(new BasicNameValuePair(name, value));
        }
        return this;
    }

    /**
     * Later duplicates overwrite earlier ones: add("a","1").add("a","2") gives {a=2}.
     */
    public Map<String, String> getMAp() {
        Map<String, String> params = new HashMap<>();
        for (NameValuePair nameValuePair : this.nameValuePairs) {
            params.put(nameValuePair.getName(), nameValuePair.getValue());
        }
        return params;
    }

    @SneakyThrows
    public String toString(boolean string) {
        LogUtil.v(TAG, "list.size() : " + this.nameValuePairs.size());
        if (this.nameValuePairs.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<NameValuePair> it = this.nameValuePairs.iterator();
        while (it.hasNext()) {
            NameValuePair pair = it.next();
            if (LogUtil.V_ENABLED) {
                LogUtil.v(TAG, "[BODY] Origin " + "QueryParam" + " = " + pair.getName() + ":" + pair.getValue());
            }
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            // The "&" is added only when another pair follows, so there is never a trailing
            // separator.
            if (it.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }
}
