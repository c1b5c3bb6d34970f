/*
 * Gson-mapped response carrying the "qrcode" string, initialised to an empty string.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public class QrCodeResponse extends SimpleHttp.Response {

    @SerializedName("qrcode")
    public String qrCode = "";
}
