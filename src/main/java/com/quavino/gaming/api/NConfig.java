/*
 * Plain holder of server addresses, platform identity and feature switches that the host fills in
 * and hands to NApi.init. Its helpers build request URLs by prefixing SERVER_API and detect TV
 * platforms by name.
 */
package com.quavino.gaming.api;

import com.zy16163.cloudphone.core.Logger2;

import java.util.Locale;

/**
 * 云游戏 SDK 的配置：服务器地址、平台信息与功能开关，由接入方在 {@link NApi#init} 之前填好。
 */
public class NConfig {

    /** 服务端接口的类型。 */
    public enum ApiType {
        ZY
    }

    public String SERVER_API = "";
    public String SERVER_PUSH = "";
    public String SERVER_H5 = "";
    public boolean SERVER_IS_RELEASE = true;

    public int PLATFORM_CODE;
    public String PLATFORM_NAME = "";
    public String UA = "";
    public ApiType API_TYPE = ApiType.ZY;
    public String X_VER = "";
    public String APK_CHANNEL = "";
    public String MERCHANT_CODE = "";

    public boolean ENABLE_BUSINESS;
    public boolean ENABLE_CLIPBOARD;
    public boolean ENABLE_GLOBAL_PUSH;
    public boolean ENABLE_USER_IDLE_CHECK;
    /** 云端输入法；null 时由云端决定。 */
    public Boolean ENABLE_MOBILE_CLOUD_IME;
    public boolean FILE_AUTO_DOWNLOAD;
    public boolean DIRECT_RENDER;
    public boolean FIXED_ORIENTATION;
    public boolean QUICK_OFFER_MODE;
    public boolean ENDLESS_RECONNECT;
    public boolean REPORT_SIGMA_NETWORK_STATUS;
    /** 统计数据攒够这么多条再上报。 */
    public int MAX_SIZE_TO_REPORT = 20;

    /** 接口的根地址（SERVER_API）。 */
    public String getApi() {
        return SERVER_API;
    }

    /** 接口的完整地址：SERVER_API 加上以 / 开头的路径。 */
    public String getApi(String path) {
        // Pure concatenation with no slash handling: SERVER_API "S" and path "/p" give "S/p", so
        // the path must bring its own leading slash.
        return SERVER_API + path;
    }

    /** 路径中的 %s 依次替换为 args 后的完整地址。 */
    public String api(String path, Object... args) {
        // With no args the path is used unchanged. Otherwise it is formatted with Locale.US so
        // numbers stay in ASCII digits; for example, ("/g/%s/%d", "x", 3) gives SERVER_API +
        // "/g/x/3".
        return getApi(args.length == 0 ? path : String.format(Locale.US, path, args));
    }

    /** 平台名以 tv 开头即电视端。 */
    public boolean isTVPlatform() {
        // Case-insensitive prefix check: "TV_box" and "tvos" count as TV, while "smarttv" and null
        // do not.
        return PLATFORM_NAME != null && PLATFORM_NAME.toLowerCase(Locale.US).startsWith("tv");
    }

    public String getPlatformName() {
        return PLATFORM_NAME;
    }

    /** SDK 的日志：第一个参数为 tag。 */
    public void log(Object... args) {
        Logger2.info(args);
    }
}
