/*
 * Requests a stream quality change as op "game_set_quality" with data.quality, using the current
 * time in milliseconds as id. The constants name the quality values, but the constructor takes any
 * string without checking it against them.
 */
package com.quavino.android.cloudgame.gaming.ws.data;

public class QualityData extends Data {
    public static final String QUALITY_AUTO = "auto";
    public static final String QUALITY_LOW = "low";
    public static final String QUALITY_MIDDLE = "middle";
    public static final String QUALITY_HIGH = "high";
    public static final String QUALITY_BLURAY = "bluray";

    public final String quality;

    public QualityData(String quality) {
        super(String.valueOf(System.currentTimeMillis()));
        this.quality = quality;

    }

    @Override
    public String getOperate() {
        return "game_set_quality";
    }

    @Override
    public String toString() {
        return getObject("quality", quality).toString();
    }
}
