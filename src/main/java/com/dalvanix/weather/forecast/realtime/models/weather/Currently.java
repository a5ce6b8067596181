/*
 * Holds one moment's readings from the forecast answer. Every field has only a getter, so values
 * come in only through deserialization. DataHour extends the class to reuse all of them for each
 * hour.
 */
package com.dalvanix.weather.forecast.realtime.models.weather;

import java.io.Serializable;

/**
 * The conditions at one time: the forecast's "currently" block, and the base of an hourly point.
 */
public class Currently implements Serializable {
    /**
     * In epoch seconds; it is the only long here, and it places an hourly point in time as well.
     */
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double cloudCover;
    private double uvIndex;
    private String precipType;
    /**
     * Unlike the other measures this is kept as text, so a caller must parse it before doing
     * arithmetic or comparing it as a number.
     */
    private String precipProbability;
    private double precipIntensity;
    private double pressure;
    private double windSpeed;
    private double windBearing;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public String getPrecipType() {
        return precipType;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }
}
