/*
 * Holds a server status reply: a status string, where only "updating" is recognised, a
 * no-input-detect flag and two no-operation durations.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public class StatusResponse extends SimpleHttp.Response {

    @SerializedName("status") // updating
    public String status;

    @SerializedName("no_input_detect")
    public boolean noInputDetect = false;

    /**
     * The defaults are 8 * 60 = 480 and 8 * 15 = 120.
     */
    @SerializedName("no_op_duration1")
    public int noOpDuration1 = 8 * 60;

    @SerializedName("no_op_duration2")
    public int noOpDuration2 = 8 * 15;

    /**
     * This is an exact, case-sensitive match, and a null status gives false.
     */
    public boolean isUpdating() {
        return "updating".equals(status);
    }
}
