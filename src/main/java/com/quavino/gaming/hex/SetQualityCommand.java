/*
 * Sends a "game_set_quality" message with the quality string under "quality", stamped with the
 * current time in milliseconds.
 */
package com.quavino.gaming.hex;

public class SetQualityCommand extends Message2 {
    private final String quality;

    public SetQualityCommand(String str) {
        super(String.valueOf(System.currentTimeMillis()));
        this.quality = str;
    }

    @Override
    public String getOperate() {
        return "game_set_quality";
    }

    @Override
    public String toString() {
        return getObject("quality", this.quality).toString();
    }
}
