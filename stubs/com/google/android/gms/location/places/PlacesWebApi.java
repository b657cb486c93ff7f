// Stand-in part of the Google Places SDK (its service cannot be reached here): asks the Places web API for predictions and details.
package com.google.android.gms.location.places;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking calls, for a background thread. The base is the system property
 * highwaypoint.google.base (default https://maps.googleapis.com); the key is the app's manifest
 * meta-data com.google.android.geo.API_KEY, empty if there is none. An answer whose status is
 * neither OK nor ZERO_RESULTS is thrown as an IOException carrying that status.
 */
public final class PlacesWebApi {
    private PlacesWebApi() {
    }

    /** Predictions for the input, biased toward the bounds when they are given. */
    public static List<AutocompletePrediction> autocomplete(Context context, String input, LatLngBounds bias)
            throws IOException, JSONException {
        String query = "input=" + URLEncoder.encode(input, "UTF-8");
        if (bias != null) {
            query += "&locationbias=" + URLEncoder.encode("rectangle:" + bias.southwest.latitude + "," + bias.southwest.longitude
                    + "|" + bias.northeast.latitude + "," + bias.northeast.longitude, "UTF-8");
        }
        JSONArray predictions = get(context, "/maps/api/place/autocomplete/json?" + query).optJSONArray("predictions");
        List<AutocompletePrediction> list = new ArrayList<>();
        for (int i = 0; predictions != null && i < predictions.length(); i++) {
            JSONObject prediction = predictions.getJSONObject(i);
            JSONObject formatting = prediction.optJSONObject("structured_formatting");
            String primaryText = prediction.getString("description");
            JSONArray matches = null;
            if (formatting != null && formatting.has("main_text")) {
                primaryText = formatting.getString("main_text");
                matches = formatting.optJSONArray("main_text_matched_substrings");
            }
            int[] ranges = new int[matches == null ? 0 : matches.length() * 2];
            for (int m = 0; m < ranges.length / 2; m++) {
                ranges[2 * m] = matches.getJSONObject(m).getInt("offset");
                ranges[2 * m + 1] = matches.getJSONObject(m).getInt("length");
            }
            list.add(new AutocompletePrediction(prediction.getString("place_id"), primaryText, ranges));
        }
        return list;
    }

    /** The place with its name and position. */
    public static Place details(Context context, String placeId) throws IOException, JSONException {
        // Only the name and geometry.location are read, so the Place built here has just those two
        // fields, where the Places SDK's Place also gives an id, an address and more.
        JSONObject result = get(context, "/maps/api/place/details/json?placeid=" + URLEncoder.encode(placeId, "UTF-8"))
                .getJSONObject("result");
        JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
        return new Place(result.getString("name"), new LatLng(location.getDouble("lat"), location.getDouble("lng")));
    }

    private static JSONObject get(Context context, String pathAndQuery) throws IOException, JSONException {
        String base = System.getProperty("highwaypoint.google.base", "https://maps.googleapis.com");
        URL url = new URL(base + pathAndQuery + "&key=" + URLEncoder.encode(apiKey(context), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        StringBuilder body = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
        } finally {
            connection.disconnect();
        }
        JSONObject json = new JSONObject(body.toString());
        String status = json.optString("status");
        if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
            throw new IOException(status + " " + json.optString("error_message"));
        }
        return json;
    }

    private static String apiKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String key = metaData == null ? null : metaData.getString("com.google.android.geo.API_KEY");
            return key == null ? "" : key;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
