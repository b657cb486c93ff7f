/*
 * Holds the two values JSONWeatherParser fills, a Kelvin temperature and a condition name, each in
 * its own nested holder.
 */
package io.ruto.highwaypoint.Model;

/**
 * Current weather of a city as read by JSONWeatherParser.
 */
public class Weather {

    /**
     * Both holders are created together with the Weather, so the parser can call their setters
     * without null checks.
     */
    public Temperature temperature = new Temperature();
    public CurrentCondition currentCondition = new CurrentCondition();

    public static class Temperature {
        /**
         * In Kelvin.
         */
        public float temp;

        public float getTemp() {
            return temp;
        }

        public void setTemp(float temp) {
            this.temp = temp;
        }
    }

    public static class CurrentCondition {
        public String condition;

        public String getCondition() {
            return condition;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }
    }
}
