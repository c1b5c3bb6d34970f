/*
 * Serializable set of parameters for one cloud game session. It can be filled from a JSON object
 * or from a TicketResponse plus the current account's credentials. isValid checks identity fields
 * and isReady also checks connection and video fields. Auth payloads are built from these fields,
 * with the device's codec support added. update changes only the gateway URL.
 */
package com.quavino.android.cloudgame.gaming.core;

import android.text.TextUtils;

import com.quavino.android.cloudgame.gaming.ws.data.AuthData;
import com.quavino.android.cloudgame.gaming.ws.data.MobileAuthData;
import com.quavino.android.enhance.plugin.export.data.UserInfoResponse;
import com.quavino.android.enhance.utils.DevicesUtils;
import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.TicketResponse;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.common.BandwidthDefaults;
import com.zy16163.cloudphone.common.QualityUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public final class RuntimeRequest implements Serializable {
    public String gameCode;
    public String userId;
    public String token;
    public String encrypt;
    public String socketUrl;
    public String quality;
    public long bandwidth;
    public int width;
    public int height;
    public String region;
    public String regionName;
    public boolean free;
    public boolean pc;
    /**
     * Neither factory sets this flag, so it stays false unless set directly.
     */
    public boolean onlyGamePad = false;
    public boolean isPort;
    public String liveTicket;

    public int remoteIdx = 0;

    public int lastWidth = 0;

    public int ticketWidth;

    public int ticketHeight;
    /**
     * Stays -1 unless a ticket provides a value.
     */
    public int preferNetworkOperator = -1;

    public String deviceId;

    public List<String> syncDevices;

    public RuntimeRequest() {
    }

    public static RuntimeRequest create() {
        return new RuntimeRequest();
    }

    /**
     * With a null json every field keeps its default. Missing string keys become "" through
     * optString, so isValid fails rather than hitting null.
     */
    public static RuntimeRequest create(JSONObject json, boolean isPc) {
        RuntimeRequest request = new RuntimeRequest();
        if (json != null) {
            request.gameCode = json.optString("gamecode");
            request.userId = json.optString("uid");
            request.token = json.optString("token");
            request.encrypt = json.optString("eid");
            request.socketUrl = json.optString("gateway");
            String picture = json.optString("quality");
            // Height is passed along with the quality string so the quality can be resolved
            // against the stream height.
            request.quality = QualityUtils.resolveQuality(picture, json.optInt("height"));
            request.bandwidth = json.optLong("bandwidth");
            // A missing or non-positive bandwidth, e.g. 0, falls back to the shared default.
            if (request.bandwidth <= 0) {
                request.bandwidth = BandwidthDefaults.getDefault();
            }
            request.width = json.optInt("width");
            request.height = json.optInt("height");
            request.region = json.optString("region");
            request.regionName = json.optString("region_name");
            request.free = json.optBoolean("free", false);
            request.isPort = json.optBoolean("isPort", false);
            request.pc = isPc;
        }
        return request;
    }

    /**
     * Credentials come from the signed-in account, not from the ticket. The ticket's gameName is
     * stored as deviceId.
     */
    public static RuntimeRequest createFromTicket(final TicketResponse response) {
        RuntimeRequest request = create();
        request.gameCode = response.gameCode;
        request.userId = NApi.getIns().getAccount().getUid();
        request.token = NApi.getIns().getAccount().getToken();
        request.encrypt = NApi.getIns().getAccount().getEncrypt();
        request.socketUrl = response.gatewayUrl;
        request.bandwidth = response.bandwidth;
        String picture = response.getQuality();
        request.quality = QualityUtils.resolveQuality(picture, response.getHeight());
        request.region = response.region;
        request.regionName = response.regionName;
        request.free = false;
        request.pc = false;
        request.width = response.getWidth();
        request.height = response.getHeight();
        request.lastWidth = response.lastWidth;
        request.ticketWidth = response.ticketWidth;
        request.ticketHeight = response.ticketHeight;
        request.liveTicket = null;
        request.preferNetworkOperator = response.preferOperator;
        request.deviceId = response.gameName;
        request.syncDevices = response.syncDevices;
        return request;
    }

    /**
     * Only the gateway URL changes. A null response leaves the request as it is.
     */
    public final void update(TicketResponse response) {
        if (response == null) {
            return;
        }
        socketUrl = response.gatewayUrl;
    }

    /**
     * A request without a live ticket counts as the user's own game.
     */
    public boolean isPlayingMyGame() {
        return TextUtils.isEmpty(liveTicket);
    }

    public final boolean isValid() {
        // A token holding the literal text "null" is rejected just like an empty one.
        return !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(token) && !"null".equals(token)
                && !TextUtils.isEmpty(gameCode);
    }

    public final boolean isReady() {
        return isValid() && !TextUtils.isEmpty(socketUrl) && !TextUtils.isEmpty(quality)
                && width > 0 && height > 0;
    }

    /**
     * Only createFromTicket sets lastWidth, so a request built from JSON always returns false.
     */
    public final boolean isSwitchFromOtherClient() {
        return lastWidth > 0;
    }

    public final String getRatio() {
        return "16:9";
    }

    public final String getCommonRatio() {
        // Gives "1.7777777777777777", the decimal form of the ratio string above.
        return String.valueOf(16 / 9d);
    }

    /**
     * The width parameter hides the field. The field is passed as the stream width and the
     * parameter goes in as the last argument.
     */
    public final AuthData getAuth(int width) {
        AuthData authData = new AuthData(userId, token, gameCode, this.width, height, quality,
                DevicesUtils.getCodecSupport(MainThreadDispatcher.INSTANCE.getApplication()), liveTicket, width);
        return authData;
    }

    public final MobileAuthData getMobileAuth(String networkOperator) {
        MobileAuthData authData = new MobileAuthData(userId, token, gameCode, width, height, quality,
                DevicesUtils.getCodecSupport(MainThreadDispatcher.INSTANCE.getApplication()), liveTicket, preferNetworkOperator,
                networkOperator, deviceId, syncDevices);

        // Mobile auth never sends "auto" and uses "bluray" instead.
        if ("auto".equals(authData.getQuality())) {
            authData.setQuality("bluray");
        }

        return authData;
    }

    public boolean isCloudPc() {
        return "cloud_pc".equals(gameCode) || "cloud_pc_high".equals(gameCode);
    }

    public boolean isCloudMobile() {
        return "mobile".equals(gameCode);
    }

    /**
     * region must be non-null. From create(JSON) it is at least "", which gives false.
     */
    public boolean isAliGame() {
        return region.startsWith("ali");
    }

    public boolean isHszGame() {
        return region.startsWith("hsz");
    }

    public boolean isHmyGame() {
        return region.startsWith("hmy");
    }

    public static RuntimeRequest get(final UserInfoResponse response) {
        return null;
    }

}
