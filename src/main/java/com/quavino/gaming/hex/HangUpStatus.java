/*
 * Gson-mapped HTTP response that holds whether the last hang-up notice was read and when the last
 * hang-up happened, with plain getters and setters.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

final public class HangUpStatus extends SimpleHttp.Response {
    /**
     * Starts as true until deserialization or setLastRead changes it.
     */
    @SerializedName(value = "last_read")
    private boolean lastRead = true;
    @SerializedName(value = "last_hang_up_time")
    private int lastHangUpTime;

    public final int getLastHangUpTime() {
        return this.lastHangUpTime;
    }

    public final boolean isLastRead() {
        return this.lastRead;
    }

    public final void setLastHangUpTime(int lastHangUpTime) {
        this.lastHangUpTime = lastHangUpTime;
    }

    public final void setLastRead(boolean lastRead) {
        this.lastRead = lastRead;
    }
}
