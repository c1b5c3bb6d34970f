/*
 * Gson-mapped response for the game an account is locked to. It carries the gateway URL plus a
 * nested Game with code, type, region, lock details and last display size. JSON keys that are
 * missing leave fields null or 0.
 */
package com.quavino.gaming.hex;

import com.google.gson.annotations.SerializedName;
import com.quavino.android.enhance.network.SimpleHttp;
import com.quavino.inner.core.push.data.LockDetail;

/**
 * The game a user's account is locked to (still running on a server), with its gateway.
 */
public class LockInfo extends SimpleHttp.Response {
    @SerializedName("gateway_url")
    public String gatewayUrl;

    @SerializedName("game")
    public Game game;

    public static class Game extends SimpleHttp.Response {
        @SerializedName("game_code")
        public String gameCode;

        @SerializedName("game_type")
        public String gameType;

        @SerializedName("region")
        public String region;

        @SerializedName("region_name")
        public String regionName;

        @SerializedName("lock_detail")
        public LockDetail lockDetail;

        @SerializedName("display")
        public Display display;

        public boolean isMobile() {
            // Exact, case-sensitive match, so a null or any other game_type reads as not mobile.
            return "mobile".equals(gameType);
        }
    }

    /** The client screen the game last ran on. */
    public static class Display extends SimpleHttp.Response {
        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;
    }
}
