/*
 * Gson-mapped response carrying an SDP string and a ticket string, both null until set.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public class SessionInfo extends SimpleHttp.Response {
    @SerializedName("sdp")
    public String sdp;

    @SerializedName("ticket")
    public String ticket;
}
