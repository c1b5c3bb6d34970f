/*
 * Settings response read by Gson, which maps JSON keys onto fields, with helpers that convert
 * stored values to and from 0 to 100 slider progress.
 */
package com.quavino.android.cloudgame.gaming.net;

import com.quavino.android.enhance.network.SimpleHttp;
import com.google.gson.annotations.SerializedName;

public class CommonSettingResponse extends SimpleHttp.Response {

    @SerializedName("show_network")
    public boolean showNetwork;
    @SerializedName("pc_mouse_sensitivity")
    public double mouseSensitivity;     // - mouse-sensitivity
    /**
     * Truncates toward zero, e.g. 0.5f gives 50.
     */
    public static int alpha2Progress(final float alpha) {
        return (int) (alpha * 100);
    }

    /**
     * Inverse of alpha2Progress: 50 gives 0.5f.
     */
    public static float progress2Alpha(final int alpha) {
        return alpha / 100.0f;
    }

    @SerializedName("pc_key_transparency")
    public int keyTransparency;    // - keyboard/mouse-transparency
    @SerializedName("vibration_switch")
    public boolean hapticFeedback;       // - haptic.feedback: toggle
    @SerializedName("key_mode")
    public int pcKeyMode;              // - keyboard-mode
    @SerializedName("mouse_mode")
    public int pcMouseMode;
    @SerializedName("game")
    public GameConfig game;
    @SerializedName("enable_native_ime")
    public boolean enableNativeIme;               // 是否使用原生键盘输入
    @SerializedName("native_ime_first")
    public boolean nativeImeFirst;                // 是否使用原生键盘默认输入

    @SerializedName("allow_halt_backend")
    public boolean allowHaltBackend;
    @SerializedName("mobile_halt_tutorial")
    public String allowHaltBackendPrompt;

    @SerializedName("mouse_mode_prompt")
    public String mouseModePrompt;

    @SerializedName("key_mode_prompt")
    public String keyModePrompt;

    public String getKeyPrompt() {
        return keyModePrompt;
    }

    public String getMousePrompt() {
        return mouseModePrompt;
    }

    public float getMouseSensitivity() {
        return (float) mouseSensitivity;
    }

    public boolean isHapticFeedback() {
        return hapticFeedback;
    }

    /**
     * Compares only the eight fields listed; pcMouseMode, game and the prompt strings do not
     * affect equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof CommonSettingResponse)) return false;
        CommonSettingResponse other = (CommonSettingResponse) obj;
        return showNetwork == other.showNetwork &&
                Double.compare(mouseSensitivity, other.mouseSensitivity) == 0 &&
                keyTransparency == other.keyTransparency &&
                hapticFeedback == other.hapticFeedback
                && pcKeyMode == other.pcKeyMode
                && enableNativeIme == other.enableNativeIme
                && nativeImeFirst == other.nativeImeFirst
                && allowHaltBackend == other.allowHaltBackend;
    }

    /**
     * Maps sensitivity from 0.1..2.0 onto 0..100 and truncates, e.g. 1.05 gives (0.95 / 1.9) * 100
     * = 50; values below 0.1 give negative progress.
     */
    public int sensitivityProcess() {
        return (int) (((float) mouseSensitivity - 0.1f) / 1.9f * 100);
    }

    /**
     * Inverse of sensitivityProcess: 50 gives 0.1 + 0.95 = 1.05, computed in float and then
     * widened to double.
     */
    public void setMouseSensitivity(final int process) {
        mouseSensitivity = 0.1f + process * 1.9f / 100;
    }

    public void setHapticFeedback(final boolean feedback) {
        this.hapticFeedback = feedback;
    }

    public boolean isAllowHaltBackend() {
        return allowHaltBackend;
    }

    /**
     * Writes the same flag that isAllowHaltBackend reads.
     */
    public void setAllowHangup(final boolean allow) {
        allowHaltBackend = allow;
    }

    public String getAllowHaltPrompt() {
        return allowHaltBackendPrompt;
    }

    public static final class GameConfig {

    }

    /**
     * The 1.0f factor forces float division; with ints, 80 / 100 would give 0 instead of 0.8.
     */
    public float getAlpha() {
        return 1.0f * keyTransparency / 100;
    }

    /**
     * Fixed rate, independent of any field.
     */
    public double getCoinsConsumePerMinute() {
        return 1.00;
    }
}
