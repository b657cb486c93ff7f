/*
 * Parses an OpenWeatherMap current-weather JSON string into a Weather holding the Kelvin
 * temperature and a condition name; a missing key throws JSONException to the caller.
 */
package io.ruto.highwaypoint.MapJSONParser;

import io.ruto.highwaypoint.Model.Weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads OpenWeatherMap's current-weather JSON: main.temp (Kelvin) and weather[0].main.
 */
public class JSONWeatherParser {

    public static Weather getWeather(String data) throws JSONException {
        Weather weather = new Weather();
        JSONObject jObj = new JSONObject(data);

        JSONObject mainObj = jObj.getJSONObject("main");
        weather.temperature.setTemp((float) mainObj.getDouble("temp"));

        // Only the first weather entry is read; an empty array throws.
        JSONObject weatherObj = jObj.getJSONArray("weather").getJSONObject(0);
        weather.currentCondition.setCondition(weatherObj.getString("main"));

        return weather;
    }
}
