/*
 * Holds a destination city's name and coordinates, filled through setters; only the name has a
 * getter, so the coordinates are read from the public fields.
 */
package io.ruto.highwaypoint.Model;

/**
 * A city offered as a quick destination, with its coordinates.
 */
public class MajorCities {
    public String cityName;
    public double cityLatitude;
    public double cityLongitude;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityLatitude(double cityLatitude) {
        this.cityLatitude = cityLatitude;
    }

    public void setCityLongitude(double cityLongitude) {
        this.cityLongitude = cityLongitude;
    }
}
