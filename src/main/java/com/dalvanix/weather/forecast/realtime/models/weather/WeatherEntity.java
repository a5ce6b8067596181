/*
 * Holds one forecast answer plus two values the app adds; ApplicationModules stores it whole as
 * JSON.
 */
package com.dalvanix.weather.forecast.realtime.models.weather;

/**
 * The forecast answer for one place (degrees F, mph, inches, mbar, epoch seconds), with the time it
 * was saved and the place's name added by the app.
 */
public class WeatherEntity {
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * Set only by the app; saveWeatherData writes it along with the rest, so it survives a reload.
     */
    private long updatedTime;
    /**
     * getWeatherData returns null for CURRENT_ADDRESS when this differs from the current place's
     * name, for example weather saved for A while the place is now B.
     */
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    /**
     * The place's offset from UTC in hours, such as "7" or "5.5".
     */
    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getAddressFormatted() {
        return addressFormatted;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
