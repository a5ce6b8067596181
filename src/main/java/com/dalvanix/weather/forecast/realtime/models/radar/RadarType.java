/*
 * Holds one radar layer as four public fields that the constructor sets and that stay changeable
 * afterwards; nothing here checks them or derives anything from them.
 */
package com.dalvanix.weather.forecast.realtime.models.radar;

/**
 * A radar layer the menu offers: its key, its name and its two icons.
 */
public class RadarType {
    public String type;
    public String title;
    public int icon;
    public int iconActive;

    public RadarType(String type, String title, int icon, int iconActive) {
        this.type = type;
        this.title = title;
        this.icon = icon;
        this.iconActive = iconActive;
    }
}
