/*
 * Carries feature switches and their settings for object detection, eye movement, key mapping,
 * direction, area movement, scrolling, mouse sensitivity and remote-stick dragging, each mapped
 * from the JSON key in its annotation. Most members are plain accessors. A few methods derive
 * answers from the stored fields: isEnableDragMode and getLongTapKeyPoint both read the
 * "button_ok_in_mouse" entry of the remote stick mapping, and getLongTapKeyPoint yields a point
 * only when drag mode is off. getRsDragVersion decides which of the two drag configurations
 * applies.
 */
package com.quavino.gaming.hex;

import android.graphics.PointF;

import com.quavino.android.enhance.network.SimpleHttp;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class GamingConfig extends SimpleHttp.Response {

    @SerializedName("objectDetectEnabled")
    private boolean objectDetectEnabled;

    @SerializedName("objectDetectConfig")
    private SceneResult objectDetectConfig;

    @SerializedName("eyeMoveEnabled")
    private boolean eyeMoveEnabled;

    /**
     * The JSON key "eyeMoveGamepad" differs from the field name, so renaming either side breaks
     * the mapping.
     */
    @SerializedName("eyeMoveGamepad")
    private boolean eyeMoveGamePadEnabled;

    @SerializedName("eyeMoveConfig")
    private EyeMoveConfig eyeMoveConfig;

    @SerializedName("keyConfig")
    private Map<String, OverlayCommand> keyMapping;

    /**
     * Its "button_ok_in_mouse" entry drives both isEnableDragMode and getLongTapKeyPoint.
     */
    @SerializedName("remoteStickKeyConfig")
    private Map<String, OverlayCommand> remoteStickKeyMapping;

    /**
     * Direction settings arrive under the "posOri" keys, not under names that match these fields.
     */
    @SerializedName("posOriEnabled")
    private boolean directionEnable;

    @SerializedName("posOriConfig")
    private GestureConfig2 directionConfig;

    @SerializedName("areaMoveEnable")
    private boolean areaMoveEnable;

    @SerializedName("areaConfig")
    private AreaLayout areaMoveConfig;

    @SerializedName("scrollConfig")
    private ScrollConfig scrollConfig;

    @SerializedName("apkMouseSensitivity")
    private GamepadConfig apkMouseSensitivity;

    /**
     * V2 counts only when its path is non-null, and V3 only when its target is non-empty; see
     * getRsDragVersion.
     */
    @SerializedName("rsDragConfigV2")
    private TouchSettings rsDragConfigV2;

    @SerializedName("rsDragConfigV3")
    private KeyMapConfig rsDragConfigV3;

    public final GamepadConfig getApkMouseSensitivity() {
        return this.apkMouseSensitivity;
    }

    public final AreaLayout getAreaMoveConfig() {
        return this.areaMoveConfig;
    }

    public final boolean getAreaMoveEnable() {
        return this.areaMoveEnable;
    }

    public final GestureConfig2 getDirectionConfig() {
        return this.directionConfig;
    }

    public final boolean getDirectionEnable() {
        return this.directionEnable;
    }

    public final EyeMoveConfig getEyeMoveConfig() {
        return this.eyeMoveConfig;
    }

    public final boolean getEyeMoveEnabled() {
        return this.eyeMoveEnabled;
    }

    public final boolean getEyeMoveGamePadEnabled() {
        return this.eyeMoveGamePadEnabled;
    }

    public final Map<String, OverlayCommand> getKeyMapping() {
        return this.keyMapping;
    }

    /**
     * Returns null in drag mode, so a point comes back only when the OK entry's command is exactly
     * "LongTap".
     */
    public final PointF getLongTapKeyPoint() {
        if (isEnableDragMode()) {
            return null;
        }
        final Map<String, OverlayCommand> ESP = remoteStickKeyMapping;
        // The map and its entry are each null-checked before a coordinate is read, and the lookup
        // is repeated for Y.
        final Float X = ESP == null ? null: ESP.get("button_ok_in_mouse") == null ? null : ESP.get("button_ok_in_mouse").getX();
        final Map<String, OverlayCommand> ESP2 = remoteStickKeyMapping;
        final Float Y = ESP2 == null ? null: ESP2.get("button_ok_in_mouse") == null ? null : ESP2.get("button_ok_in_mouse").getY();
        // Both Floats are checked before they are unboxed into PointF, so a mapping that lacks
        // either coordinate yields null instead of throwing.
        if (X != null && Y != null) {
            return new PointF(X, Y);
        }
        return null;
    }

    public final SceneResult getObjectDetectConfig() {
        return this.objectDetectConfig;
    }

    public final boolean getObjectDetectEnabled() {
        return this.objectDetectEnabled;
    }

    public final Map<String, OverlayCommand> getRemoteStickKeyMapping() {
        return this.remoteStickKeyMapping;
    }

    public final TouchSettings getRsDragConfigV2() {
        return this.rsDragConfigV2;
    }

    public final KeyMapConfig getRsDragConfigV3() {
        return this.rsDragConfigV3;
    }

    // 3 when a V3 target is set, else 2 when a V2 path is set, else -1
    public final int getRsDragVersion() {
        int version;
        final TouchSettings touchSettings = this.rsDragConfigV2;
        if (touchSettings == null) {
            version = -1;
        } else {
            // A non-null path of any content yields 2; a missing V2 object or a null path leaves
            // -1.
            version = (touchSettings != null ? touchSettings.getPath() : null) != null ? 2 : -1;
        }
        final KeyMapConfig keyMapConfig = this.rsDragConfigV3;
        CharSequence CC = keyMapConfig == null ? null: keyMapConfig.getTarget();
        // A null target and an empty target both count as absent.
        final boolean noTarget = CC == null || CC.length() == 0;
        // V3 overrides V2 when both are usable: a V2 path with V3 target "a" gives 3, and the same
        // path with an empty V3 target gives 2.
        if (!noTarget) {
            version = 3;
        }
        return version;
    }

    public final ScrollConfig getScrollConfig() {
        return this.scrollConfig;
    }

    // Drag mode unless the remote stick's OK button is mapped to a long tap
    public final boolean isEnableDragMode() {
        Map<String, OverlayCommand> map;
        map = null;
        Map<String, OverlayCommand> EMP = remoteStickKeyMapping;
        // map stays null when the mapping is null or has no "button_ok_in_mouse" key, so OC is
        // null below and the method returns true.
        if (EMP != null && EMP.containsKey("button_ok_in_mouse")) {
            map = remoteStickKeyMapping;
            if (map == null) {
                Intrinsics.throwNpe();
            }
        }
        OverlayCommand OC = map == null ? null: map.get("button_ok_in_mouse");
        // Intrinsics.areEqual is null-safe, so a null command, a missing entry or any command
        // other than the exact, case-sensitive "LongTap" all mean drag mode.
        return !Intrinsics.areEqual(OC == null ? null: OC.getCmd(), "LongTap");
    }

    public final void setApkMouseSensitivity(GamepadConfig gamepadConfig) {
        this.apkMouseSensitivity = gamepadConfig;
    }

    public final void setAreaMoveConfig(AreaLayout AL) {
        this.areaMoveConfig = AL;
    }

    public final void setAreaMoveEnable(boolean enabled) {
        this.areaMoveEnable = enabled;
    }

    public final void setDirectionConfig(GestureConfig2 gestureConfig2) {
        this.directionConfig = gestureConfig2;
    }

    public final void setDirectionEnable(boolean enabled) {
        this.directionEnable = enabled;
    }

    public final void setEyeMoveConfig(EyeMoveConfig eyeMoveConfig) {
        this.eyeMoveConfig = eyeMoveConfig;
    }

    public final void setEyeMoveEnabled(boolean enabled) {
        this.eyeMoveEnabled = enabled;
    }

    public final void setEyeMoveGamePadEnabled(boolean enabled) {
        this.eyeMoveGamePadEnabled = enabled;
    }

    public final void setKeyMapping(Map<String, OverlayCommand> map) {
        this.keyMapping = map;
    }

    public final void setObjectDetectConfig(SceneResult sceneResult) {
        this.objectDetectConfig = sceneResult;
    }

    public final void setObjectDetectEnabled(boolean enabled) {
        this.objectDetectEnabled = enabled;
    }

    /**
     * Replacing this map changes the answers of isEnableDragMode and getLongTapKeyPoint on their
     * next call.
     */
    public final void setRemoteStickKeyMapping(Map<String, OverlayCommand> map) {
        this.remoteStickKeyMapping = map;
    }

    public final void setRsDragConfigV2(TouchSettings touchSettings) {
        this.rsDragConfigV2 = touchSettings;
    }

    /**
     * Setting a V3 config with a non-empty target makes getRsDragVersion return 3 whatever V2
     * holds.
     */
    public final void setRsDragConfigV3(KeyMapConfig keyMapConfig) {
        this.rsDragConfigV3 = keyMapConfig;
    }

    public final void setScrollConfig(ScrollConfig scrollConfig) {
        this.scrollConfig = scrollConfig;
    }

    
}
