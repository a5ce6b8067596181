/*
 * Holds one preview's image, title and background resources; the constructor takes the background
 * last.
 */
package com.dalvanix.weather.forecast.realtime.widget_guide;

public class WidgetPreview {
    public int previewRes;
    public int backgroundRes;
    public String title;

    public WidgetPreview(int previewRes, String title, int backgroundRes) {
        this.previewRes = previewRes;
        this.backgroundRes = backgroundRes;
        this.title = title;
    }
}
