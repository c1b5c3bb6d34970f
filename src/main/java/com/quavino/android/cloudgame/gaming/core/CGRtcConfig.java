/*
 * Holds a single RTC configuration object. It keeps fetched config data, app credentials and the
 * flags that checkAllowed uses. On API 23 and above checkAllowed always allows. Below that it uses
 * allowAll, then one of two flags chosen by the caller's argument. The nested listener passes a
 * view's position and size on layout change to InputStateManager. The nested response type stores
 * comma-separated lists and splits them into arrays on demand.
 */
package com.quavino.android.cloudgame.gaming.core;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.quavino.android.enhance.network.SimpleHttp;
import com.zy16163.cloudphone.common.BaseRtcConfig;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.common.InputStateManager;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public final class CGRtcConfig extends BaseRtcConfig {
    public static final CGRtcConfig INSTANCE = new CGRtcConfig();

    public CGRtcConfigData configData;
    public String appId;
    public String appKey;

    public boolean allowAll;
    public boolean reserved;

    public boolean allowWithoutParam;
    public boolean allowWithParam;

    /**
     * Both per-case flags start as true, so below API 23 everything is allowed until they are
     * changed.
     */
    public CGRtcConfig() {
        configData = null;
        appId = null;
        appKey = null;
        allowAll = false;
        reserved = false;
        allowWithoutParam = true;
        allowWithParam = true;
    }

    @Override
    public boolean isAllowAll() {
        return allowAll;
    }

    @Override
    public boolean checkAllowed(boolean isBugfix) {
        if (isSdkAtLeastM()) {
            return true;
        }

        if (allowAll) {
            return true;
        }

        // Example: below API 23, with allowAll false and isBugfix false, the result is
        // allowWithoutParam, which is true by default.
        return isBugfix ? allowWithParam : allowWithoutParam;
    }

    @Override
    public void log(String str, Object... objArr) {
        // All varargs are joined into one string, e.g. ("x", 1) logs "[x, 1]".
        Logger2.log(str, Arrays.toString(objArr));
    }

    public final boolean isSdkAtLeastM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * strList and each of its elements must be non-null. A null str matches nothing.
     */
    public final boolean containsString(String[] strList, String str) {
        for (String s : strList) {
            if (s.equals(str)) {
                return true;
            }
        }

        return false;
    }

    public static final class LayoutChangeHandler implements View.OnLayoutChangeListener {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Converts edges into a size, e.g. left 10 and right 110 give a width of 100.
            InputStateManager.updateLayout(left, top, right - left, bottom - top);
        }
    }

    public static final class CGRtcConfigData extends SimpleHttp.Response {
        @SerializedName("disableH265Cpu")
        public String disableH265Cpu;

        @SerializedName("disableH264EglGpu")
        public String disableH264EglGpu;

        @SerializedName("disableH265EglGpu")
        public String disableH265EglGpu;

        @SerializedName("disableUid")
        public String disableUid;

        @SerializedName("disableChannel")
        public String disableChannel;

        @SerializedName("enableEgl2Cpu")
        public String enableEgl2Cpu;

        /**
         * Null or empty input gives an empty array. Parts are not trimmed, and trailing empty
         * parts are dropped by split, e.g. "a,,b," gives ["a", "", "b"].
         */
        public final String[] splitList(final String str) {
            if (str == null || TextUtils.isEmpty(str)) {
                return new String[0];
            }

            return str.split(",");
        }

        public String[] getDisableChannel() {
            return splitList(disableChannel);
        }

        public String[] getDisableH264EglGpu() {
            return splitList(disableH264EglGpu);
        }

        public String[] getDisableH265Cpu() {
            return splitList(disableH265Cpu);
        }

        public String[] getDisableH265EglGpu() {
            return splitList(disableH265EglGpu);
        }

        public String[] getDisableUid() {
            return splitList(disableUid);
        }

        public String[] getEnableEgl2Cpu() {
            return splitList(enableEgl2Cpu);
        }
    }
}
