/*
 * Holds the settings needed to start a cloud game session and builds them from one of four
 * sources: the logged-in account with fixed 1280x720 mobile defaults, a JSON object, a
 * TicketResponse, or a LockInfo. The ticket and lock builders start from the account-based
 * create() and then overwrite fields, so their credentials always come from the current account.
 * Callers check isValid or isReady, and the object then produces AuthMessage or AuthRequest
 * payloads carrying its credentials, size, quality and device data, with client info read from the
 * application. Gson names on several fields fix their serialized keys.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.DeviceInfo2;
import android.text.TextUtils;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.core.TicketResponse;
import com.quavino.gaming.core.launcherv2.SpeedTestStore;
import com.quavino.inner.core.push.data.LockDetail;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.GameTypeUtil;
import com.zy16163.cloudphone.core.Logger2;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 云游戏传入相关配置信息
 *
 */
public class GameLaunchParams implements Serializable {

    public String gameCode;                  // 游戏编号
    @SerializedName("region")
    public String region;
    public String regionName;
    @SerializedName("quality")
    public String quality;                  // 画质清晰度, 如: high
    public boolean isPort;                   // 是否是竖屏
    @SerializedName("width")
    public int width;                        // 请求的宽
    @SerializedName("height")
    public int height;                       // 请求的高
    @SerializedName("lastWidth")
    public int lastWidth;                    // 切换前客户端的宽
    public String userId;                    // 用户ID
    public String token;                     // 登录相关
    public String encrypt;                     // 登录相关
    public boolean free;           // 是否是体验用户
    public String socketUrl;                 // 启动云游戏需要用的信息
    @SerializedName("deviceId")
    public String deviceId;//设备名字
    public int remoteIdx=0;
    public long bandwidth;  // 带宽
    public String liveTicket;
    public boolean pc = false;//是否是PC
    public boolean onlyGamePad = false;
    public int ticketWidth;
    public int ticketHeight;

    @SerializedName("syncDevices")
    public List<String> syncDevices;// 同步设备

    @SerializedName("shadowDevices")
    public HashMap<String, List<String>> shadowDevices;

    public List<String> disableCodecs;       // 禁用的 codec 信息
    /**
     * Kept as a string: "30" means 30 fps and any other value is read as 60 by getPcFps.
     */
    public String fps = "30";
    /**
     * Starts at -1; only createFromTicket sets it, from the ticket's preferOperator, and both
     * getMobileAuth overloads pass it on.
     */
    public int preferNetworkOperator = -1;

    @SerializedName("extraAuthData")
    public HashMap<String, Object> extraAuthData;

    @SerializedName("play_id")
    public String playId = "";

    /**
     * True when no live ticket is set; createFromTicket clears liveTicket, so params built from a
     * ticket count as the user's own game.
     */
    public boolean isPlayingMyGame() {
        return TextUtils.isEmpty(liveTicket);
    }

    /**
     * Fills only the account credentials plus fixed defaults: game code "mobile", 1280x720
     * landscape, not PC; gateway, quality and region stay unset, so isReady is false until they
     * are filled.
     */
    public static GameLaunchParams create() {
        GameLaunchParams p = new GameLaunchParams();
        p.userId = NApi.getIns().getAccount().getUid();
        p.token = NApi.getIns().getAccount().getToken();
        p.encrypt = NApi.getIns().getAccount().getEncrypt();
        p.gameCode = "mobile";
        p.width = 1280;
        p.height = 720;
        p.pc = false;
        p.isPort = false;
        return p;
    }

    /**
     * A null json yields params holding only field defaults (fps "30", no credentials), which fail
     * isValid. Missing keys become "" or 0 through the opt getters, e.g. no "width" leaves width 0
     * and isReady false.
     */
    public static GameLaunchParams create(JSONObject json, boolean pc) {
        GameLaunchParams p = new GameLaunchParams();
        if(json != null) {
            p.gameCode   = json.optString("gamecode");
            p.userId     = json.optString("uid");
            p.token      = json.optString("token");
            p.encrypt    = json.optString("eid");
            p.socketUrl  = json.optString("gateway");
            p.quality    = json.optString("quality");
            p.bandwidth  = json.optLong("bandwidth");
            // A missing, zero or negative bandwidth falls back to the stored speed test result.
            if(p.bandwidth <= 0) {
                p.bandwidth = SpeedTestStore.getBandwidth();
            }
            p.width      = json.optInt("width");
            p.height     = json.optInt("height");
            p.region     = json.optString("region");
            p.regionName = json.optString("region_name");
            p.free       = json.optBoolean("free", false);
            p.isPort = json.optBoolean("isPort", false);
            p.pc = pc;
        }
        return p;
    }
    /**
     * deviceId is taken from the ticket's gameName, free is forced off, and liveTicket is cleared
     * so isPlayingMyGame returns true; ticket.log() runs before returning.
     */
    public static GameLaunchParams createFromTicket(TicketResponse ticket) {
        final GameLaunchParams p = create();
        p.gameCode    = ticket.gameCode;
        p.socketUrl   = ticket.gatewayUrl;
        p.bandwidth   = ticket.bandwidth;
        p.quality     = ticket.getQuality();
        p.fps         = ticket.getFps();
        p.region      = ticket.region;
        p.regionName  = ticket.regionName;
        p.free        = false;
        p.pc          = GameTypeUtil.isPcGame(ticket.gameType);
        p.width       = ticket.getWidth();
        p.height      = ticket.getHeight();
        p.lastWidth   = ticket.lastWidth;

        p.ticketWidth    = ticket.ticketWidth;
        p.ticketHeight   = ticket.ticketHeight;

        p.liveTicket  = null;

        p.preferNetworkOperator = ticket.preferOperator;

        p.deviceId = ticket.gameName;
        p.syncDevices = ticket.syncDevices;
        p.shadowDevices = ticket.shadowDevices;
        p.playId = ticket.playId;
        ticket.log();
        return p;
    }

    /**
     * Returns null when the lock has no game. Missing lock detail falls back to 1280x720, and a
     * missing display sets lastWidth to 1280, which makes isSwitchFromOtherClient true; quality is
     * always "high".
     */
    public static GameLaunchParams get(LockInfo lock) {
        if(lock.game == null) {
            return null;
        }
        GameLaunchParams p = create();
        LockInfo.Game game = lock.game;
        p.gameCode = game.gameCode;
        p.socketUrl = lock.gatewayUrl;
        p.quality = "high";
        LockDetail detail = game.lockDetail;
        p.width = detail == null ? 1280 : detail.width;
        p.height = detail == null ? 720 : detail.height;
        p.region = game.region;
        p.regionName = game.regionName;
        LockInfo.Display display = game.display;
        p.lastWidth = display != null ? display.width : 1280;
        p.pc = !game.isMobile();
        return p;
    }

    /**
     * Only the gateway URL is refreshed; a null ticket leaves the params unchanged.
     */
    public final void update(TicketResponse ticket) {
        if(ticket == null) {
            return;
        }
        socketUrl = ticket.gatewayUrl;
    }


    /**
     * The literal string "null" counts as a missing token, e.g. token "null" fails even though it
     * is non-empty.
     */
    public final boolean isValid() {
        return !TextUtils.isEmpty(userId)
                && !TextUtils.isEmpty(token)
                && !"null".equals(token)
                && !TextUtils.isEmpty(gameCode);
    }

    /**
     * Adds connection readiness to isValid: gateway and quality set and both dimensions above
     * zero.
     */
    public final boolean isReady() {
        return isValid()
                && !TextUtils.isEmpty(socketUrl)
                && !TextUtils.isEmpty(quality)
                && width > 0
                && height > 0;
    }

    /**
     * A positive lastWidth marks a session handed over from another client; 0, the field default,
     * means a fresh start.
     */
    final boolean isSwitchFromOtherClient() {
        return lastWidth > 0;
    }

    public boolean isCloudMobile() {
        return "mobile".equals(gameCode);
    }

    public boolean isCloudPc(){
        return GameTypeUtil.isPcGameCode(gameCode);
    }

    public boolean isAliGame() {
        return region.startsWith("ali");
    }

    public boolean isHszGame() {
        return region.startsWith("hsz");
    }

    public boolean isHmyGame() {
        return region.startsWith("hmy");
    }

    /**
     * ratio goes straight into AuthMessage; the extra auth map and the disabled codec list are
     * attached by reference.
     */
    final AuthMessage getAuth(int ratio) {
        AuthMessage auth = new AuthMessage(userId, token, gameCode, width, height, quality, DeviceInfo2.getClientInfo(MainThreadDispatcher.INSTANCE.getApplication()), liveTicket, ratio);
        auth.extras = extraAuthData;
        auth.decoders = disableCodecs;
        Logger2.info("wsk-auth", auth);
        return auth;
    }

    public final String getRatio() {
        return "16:9";
    }

    /**
     * Returns 16/9 as a decimal string, "1.7777777777777777", while getRatio gives the "16:9"
     * form.
     */
    public final String getCommonRatio() {
        return String.valueOf(16.0 / 9.0);
    }

    /**
     * Quality "auto" is rewritten to "bluray" on the request only; this object's quality is
     * untouched. A non-empty ticket is stored under "ticket" in extraAuthData and an empty or null
     * one is removed. When extraAuthData is non-null the request shares that same map, so these
     * edits also land in this object's map and an earlier ticket is not resent.
     */
    final AuthRequest getMobileAuth(String decoders, String ticket) {
        AuthRequest auth = new AuthRequest(userId, token, gameCode, width, height, quality,
                DeviceInfo2.getClientInfo(MainThreadDispatcher.INSTANCE.getApplication()), liveTicket,
                preferNetworkOperator, decoders, deviceId, syncDevices);

        auth.extraAuthData = extraAuthData;
        auth.decoderList = disableCodecs;
        if("auto".equals(auth.getQuality())) {
            auth.setQuality("bluray");
        }
        if (auth.extraAuthData == null) {
            auth.extraAuthData = new HashMap<String, Object>();
        }
        if(!TextUtils.isEmpty(ticket)){
            auth.extraAuthData.put("ticket", ticket);
        }else{
            auth.extraAuthData.remove("ticket");
        }

        Logger2.info("wsk-auth", auth);
        return auth;
    }

    /**
     * Unlike the package-private overload, takes deviceId and syncDevices from the caller instead
     * of the fields, and adds neither the disabled codec list nor a ticket entry.
     */
    public final AuthRequest getMobileAuth(String decoders, String deviceId, List<String> syncDevices) {
        AuthRequest auth = new AuthRequest(userId, token, gameCode, width, height, quality, DeviceInfo2.getClientInfo(MainThreadDispatcher.INSTANCE.getApplication()), liveTicket,
                preferNetworkOperator, decoders, deviceId, syncDevices);
        auth.extraAuthData = extraAuthData;
        if("auto".equals(auth.getQuality())) {
            auth.setQuality("bluray");
        }
        Logger2.info("wsk-auth", auth);
        return auth;
    }

    /**
     * Only "30" maps to 30; "high" as written by setPcFps, any other string, or null all give 60.
     */
    public int getPcFps(){
        if("30".equals(fps)){
            return 30;
        }
        return 60;
    }

    /**
     * Any value other than 30, such as 60 or 45, is stored as "high", so getPcFps later reports
     * 60.
     */
    public void setPcFps(int f){
        fps = f == 30 ? "30" : "high";
    }

    /**
     * Prints gateway, region, device and sync devices only in dev builds.
     */
    public void log(){
        if(NApi.getIns().IS_DEV) {
            Logger2.debug("_NApi_", "val gateway = \"" + socketUrl + "\"");
            Logger2.debug("_NApi_", "val region = \"" + region + "\"");
            Logger2.debug("_NApi_", "val deviceId = \"" + deviceId + "\"");
            if (syncDevices != null) {
                Logger2.debug("_NApi_", "val sync_devices = \"" + TextUtils.join(",", syncDevices) + "\"");
            }
        }
    }

    public String getGameCode() {
        return gameCode == null ? "" : gameCode;
    }
}
