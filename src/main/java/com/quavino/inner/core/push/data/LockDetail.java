/*
 * Holds an external IP plus a width and height, read from the lock_detail object of sessions and
 * tickets.
 */
package com.quavino.inner.core.push.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LockDetail implements Serializable {
    @SerializedName("external_ip")
    public String externalIp;
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
}
