/*
 * Gson-mapped response that exposes the "key_mapping" object as a GameSettings through
 * getMMapping; the value is null when the key is absent.
 */
package com.quavino.gaming.hex;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public final class KeyMappingConfig extends SimpleHttp.Response {
    @SerializedName("key_mapping")
    private GameSettings keyMapping;

    public final GameSettings getMMapping() {
        return this.keyMapping;
    }

    public final void setMMapping(GameSettings gameSettings) {
        this.keyMapping = gameSettings;
    }
}
