/*
 * Reads the version from AppInfo and platform fields from the config NApi holds, and builds
 * key-mapping lookup keys.
 */
package com.zy16163.cloudphone.core;

import android.view.View;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.hex.GameLaunchParams;

/** The app as the streaming SDK reports it: version and platform. */
public final class AppUtil {
    private AppUtil() {
    }

    public static String getAppVersion() {
        return AppInfo.getVersionName();
    }

    /** The platform name sent in the gateway auth. */
    public static String getPlatform() {
        return NApi.getIns().getConfig().getPlatformName();
    }

    public static int getPlatformCode() {
        return NApi.getIns().getConfig().PLATFORM_CODE;
    }

    /** In-game payments through Alipay's H5 cashier need the business module, which is off in this app. */
    public static boolean supportsAliH5Pay() {
        return NApi.getIns().getConfig().ENABLE_BUSINESS;
    }

    /** The key-mapping profile's key of a game on this screen: game code and the view's orientation. */
    public static String getMappingKey(GameLaunchParams params, View view) {
        // Null params give an empty code, so the key is just the suffix.
        String code = params == null ? "" : params.getGameCode();
        // Only a view taller than wide counts as portrait. A null or square view gives landscape.
        // So code "abc" on a 1080x1920 view gives "abc_port", and on a 1920x1080 view gives
        // "abc_land".
        boolean port = view != null && view.getHeight() > view.getWidth();
        return code + (port ? "_port" : "_land");
    }
}
