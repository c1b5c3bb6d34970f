/*
 * Tracks which external input devices are attached and classifies devices and input events as
 * gamepad, keyboard, mouse or D-pad remote. collectDeviceState scans every device id, skips names
 * that the configurable name filter ignores, classifies physical devices and builds a text
 * summary. refreshDeviceState reports a changed summary, and applyState posts a new DeviceState on
 * the global event bus when the flags differ. After start registers an InputManager listener, each
 * add, change or remove callback recomputes the full state and then updates the tracked gamepad
 * set in AttachedDevices, which posts DeviceChangedEvent as gamepads come and go. The static
 * helpers need no instance, so event-handling code can call them directly.
 */
package com.quavino.gaming.hex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.CustomizeSettingsSp;
import com.zy16163.cloudphone.core.EnhanceContext;
import com.zy16163.cloudphone.core.Logger2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ObsoleteSdkInt")
public final class InputDeviceMonitor {
    /**
     * Cached reflective handle to InputDevice's private external flag, used on API 28 and below;
     * it is looked up once, reused afterwards and shared by all instances.
     */
    private static Field isExternalField = null;
    /**
     * Once set, isExternalDevice stops trying reflection and returns null for the rest of the
     * process.
     */
    private static boolean reflectionFailed = false;
    /**
     * Last state applied and posted; applyState replaces it, and AttachedDevices writes its
     * gamepad flag when the gamepad set changes.
     */
    private DeviceState state = new DeviceState();
    private InputManager inputManager = null;
    private InputManager.InputDeviceListener deviceListener = null;
    private final AttachedDevices attachedDevices = new AttachedDevices();
    /**
     * Last summary sent to the tracker; it is shared across instances, so an unchanged device list
     * is reported only once.
     */
    private static String lastDeviceSummary;

    /**
     * Name lists loaded from customize settings that mark devices to skip entirely or never to
     * treat as gamepads; the single instance loads them when the class initializes.
     */
    private static class DeviceNameFilter {
        private final List<String> ignoredNames = new ArrayList<>();
        private final List<String> notGamepadNames = new ArrayList<>();
        private static final DeviceNameFilter instance = new DeviceNameFilter();

        private DeviceNameFilter() {
            loadConfig();
        }

        public static DeviceNameFilter getInstance() {
            return instance;
        }

        /**
         * Reads a comma-separated value from the input_device_tv section; a missing or empty value
         * keeps the list as it was, and any other value replaces it. Both ASCII and full-width
         * commas split, so "padA,padB，padC" yields three names; pieces are not trimmed, so spaces
         * around a name stay part of it.
         */
        private void loadList(String key, List<String> list) {
            String ignored = CustomizeSettingsSp.getRaw("input_device_tv", key);
            if (ignored == null || ignored.isEmpty()) return;
            list.clear();
            String[] ignores = ignored.split("[,，]");
            if (ignores.length > 0) {
                Collections.addAll(list, ignores);
            }
        }

        /**
         * Exact case-insensitive match against whole entries, not a substring search.
         */
        private boolean containsIgnoreCase(List<String> list, String name) {
            for (final String n : list) {
                if (name.equalsIgnoreCase(n)) return true;
            }
            return false;
        }

        /**
         * Empty names, two built-in names and any name containing eventserver are never gamepads;
         * only after those checks is the configured list consulted.
         */
        public boolean isNotGamepad(String name) {
            if (TextUtils.isEmpty(name)) return true;
            if ("uinput-fpc".equals(name)) return true;
            if (name.contains("eventserver")) return true;
            if (notGamepadNames.isEmpty()) return false;
            return containsIgnoreCase(notGamepadNames, name);
        }

        /**
         * Re-reads both lists; start calls it again so that setting changes are picked up.
         */
        public void loadConfig() {
            loadList("ignore", ignoredNames);
            loadList("not_gamepad", notGamepadNames);
        }

        /**
         * An empty or null name counts as ignored, so unnamed devices never set any flag in
         * collectDeviceState.
         */
        public boolean isIgnored(String name) {
            if (TextUtils.isEmpty(name)) return true;
            if (ignoredNames.isEmpty()) return false;
            return containsIgnoreCase(ignoredNames, name);
        }
    }

    /**
     * Snapshot of which device kinds are attached, plus the per-device summary text; it is posted
     * as-is on the event bus.
     */
    public static final class DeviceState {
        public boolean gamepad = false;
        public boolean keyboard = false;
        public boolean mouse = false;
        public boolean remoteStick = false;
        public String summary = "";

        public boolean hasNoDevices() {
            return !gamepad && !keyboard && !mouse && !remoteStick;
        }

        /**
         * Null equals a state with no devices, so applyState skips posting when a scan finds
         * nothing and nothing was attached before. Only gamepad, keyboard and mouse are compared,
         * so a change in remoteStick or summary alone is not posted.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null && hasNoDevices()) return true;
            if (obj == null) return false;
            if (!(obj instanceof DeviceState)) return false;
            final DeviceState other = (DeviceState) obj;
            return gamepad == other.gamepad && keyboard == other.keyboard && mouse == other.mouse;
        }

        @Override
        public String toString() {
            return "keyboard:" + keyboard + ",gamepad:" + gamepad + ",mouse:" + mouse + ",remoteStick:" + remoteStick;
        }
    }

    public static final class DeviceInfo2 {
        DeviceInfo2(int deviceId, int src, String inputDeviceDescription) {

        }
    }

    /**
     * True only when every bit of SOURCE_DPAD is present in the device's sources; a null device is
     * not a remote.
     */
    public static boolean isRemoteStick(InputDevice dev) {
        if (null == dev) {
            return false;
        }
        final int source = dev.getSources();
        return (source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD;
    }

    /**
     * Each callback rescans all devices before it touches the gamepad map, so the posted
     * DeviceState reflects the whole device list. AttachedDevices then writes its gamepad flag
     * into whichever state object applyState just installed.
     */
    private InputManager.InputDeviceListener createDeviceListener() {
        return new InputManager.InputDeviceListener() {
            @Override
            public void onInputDeviceAdded(int deviceId) {
                applyState(refreshDeviceState());
                attachedDevices.addDevice(deviceId);
            }

            @Override
            public void onInputDeviceChanged(int deviceId) {
                applyState(refreshDeviceState());
                attachedDevices.refresh();
            }

            @Override
            public void onInputDeviceRemoved(int deviceId) {
                applyState(refreshDeviceState());
                attachedDevices.removeDevice(deviceId);
            }
        };
    }

    @SuppressLint("SoonBlockedPrivateApi")
    private static Boolean isExternalDevice(InputDevice device) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return device.isExternal();
        }
        if (reflectionFailed) {
            return null;
        }
        if (null == isExternalField) {
            try {
                isExternalField = InputDevice.class.getDeclaredField("mIsExternal");
                isExternalField.setAccessible(true);
            } catch (final Throwable error) {
                isExternalField = null;
                reflectionFailed = true;
                Logger2.w(error);
            }
        }
        if (null != isExternalField) {
            try {
                //noinspection DataFlowIssue
                final Object ret = isExternalField.get(device);
                return !(ret instanceof Boolean) || (boolean) ret;
            } catch (final Throwable error) {
                reflectionFailed = true;
                Logger2.w(error);
            }
        }
        return null;
    }

    /**
     * Posts only when the new state differs by equals; a null scan result that differs is replaced
     * by an empty state, so subscribers never receive null.
     */
    private void applyState(DeviceState state) {
        if (this.state.equals(state)) return;
        if (state == null) {
            state = new DeviceState();
        }
        this.state = state;
        EventBus.global.post(state);
    }

    /**
     * Counts the four directions, center and Enter as D-pad keys; isDpadNavigationKey below leaves
     * out center and Enter.
     */
    public static boolean isDpadKey(KeyEvent event) {
        if (event == null) return false;
        int keyCode = event.getKeyCode();
        return KeyEvent.KEYCODE_DPAD_DOWN == keyCode ||
                KeyEvent.KEYCODE_DPAD_UP == keyCode ||
                KeyEvent.KEYCODE_DPAD_LEFT == keyCode ||
                KeyEvent.KEYCODE_DPAD_RIGHT == keyCode ||
                KeyEvent.KEYCODE_DPAD_CENTER == keyCode || KeyEvent.KEYCODE_ENTER == keyCode;
    }

    /**
     * Gamepads always count. A device whose sources are exactly keyboard plus D-pad, with no other
     * bits, counts only for ACTION_MOVE; any other combination returns false.
     */
    public static boolean isJoystickMotion(MotionEvent event) {
        if (isGamepad(event.getDevice()))
            return true;
        int sources = event.getDevice() == null ? 0 : event.getDevice().getSources();
        if (sources == (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD)) {
            // Keyboard/D-pad devices only count on move events.
            return event.getActionMasked() == MotionEvent.ACTION_MOVE;
        }
        return false;
    }

    /**
     * InputDevice.getDevice may throw for some ids; the error is logged and null is returned, so
     * callers must handle null.
     */
    public static InputDevice getInputDeviceSafe(int deviceId) {
        try {
            return InputDevice.getDevice(deviceId);
        } catch (final RuntimeException error) {
            Logger2.w(error);
        }
        return null;
    }

    public static boolean isVidaaTv() {
        return "VIDAA_TV".equals(Build.MODEL);
    }

    /**
     * After the name filter, the device must carry both the gamepad and the joystick source bits
     * in full, so a D-pad-only remote is not a gamepad.
     */
    public static boolean isGamepad(InputDevice device) {
        if (device == null) return false;
        String name = device.getName();
        if (DeviceNameFilter.getInstance().isNotGamepad(name)) {
            return false;
        }
        return (device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                && (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    public static boolean isDpadNavigationKey(KeyEvent event) {
        if (event == null) return false;
        final int keyCode = event.getKeyCode();
        return KeyEvent.KEYCODE_DPAD_DOWN == keyCode ||
                KeyEvent.KEYCODE_DPAD_UP == keyCode ||
                KeyEvent.KEYCODE_DPAD_LEFT == keyCode ||
                KeyEvent.KEYCODE_DPAD_RIGHT == keyCode;
    }

    public static boolean isMouseMotion(MotionEvent event) {
        return isMouse(event.getDevice());
    }

    /**
     * Returns true as soon as one device is an external alphabetic keyboard; each id is looked up
     * through getInputDeviceSafe, so a failing lookup counts as no keyboard.
     */
    static boolean hasKeyboardAttached() {
        final int[] deviceIds = InputDevice.getDeviceIds();
        if (null == deviceIds) return false;
        for (final int id : deviceIds) {
            if (isExternalKeyboard(getInputDeviceSafe(id))) return true;
        }
        return false;
    }

    /**
     * Any overlap with the keyboard source bits passes the first test, and the alphabetic keyboard
     * type narrows the result to full keyboards. Unlike isExternalKeyboard, this accepts virtual
     * devices.
     */
    public static boolean isKeyboard(InputDevice device) {
        if (device == null) return false;
        return (device.getSources() & InputDevice.SOURCE_KEYBOARD) != 0
                && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
    }

    /**
     * On API 26 and later, a virtual device that sends relative-mouse events on one specific
     * device model counts as a mouse; in every other case the answer comes from isMouse on the
     * event's device.
     */
    public static boolean isVirtualMouseKey(KeyEvent keyEvent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            InputDevice device = keyEvent.getDevice();
            if (device.isVirtual() && (keyEvent.getSource() & InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE
                    && "PEDM00".equals(Build.MODEL)) {
                return true;
            }
        }
        return isMouse(keyEvent.getDevice());
    }

    /**
     * Returns null when the system reports no device ids. One device can set several flags, so its
     * type tag may read gpkb for a gamepad that also reports as an alphabetic keyboard. Ignored
     * names are tagged virtual_ignore and non-physical devices virtual, and neither sets any flag.
     * Each device that can be looked up adds one line, ending in a pipe and a newline, to the
     * summary and is logged under its name.
     */
    public static DeviceState collectDeviceState() {
        final int[] deviceIds = InputDevice.getDeviceIds();
        if (null == deviceIds || deviceIds.length == 0) return null;
        final DeviceState state = new DeviceState();
        StringBuilder summary = new StringBuilder();
        for (final int id : deviceIds) {
            final InputDevice device = getInputDeviceSafe(id);
            if (device == null) continue;
            final StringBuilder summaryDesc = new StringBuilder();
            summaryDesc.append("name:").append(device.getName()).append(",type:");
            if (DeviceNameFilter.getInstance().isIgnored(device.getName())) {
                summaryDesc.append("virtual_ignore");
            } else if (isPhysicalDevice(device)) {
                if (isGamepad(device)) {
                    state.gamepad = true;
                    summaryDesc.append("gp");
                }
                if (isMouse(device)) {
                    state.mouse = true;
                    summaryDesc.append("ms");
                }
                if (isRemoteStick(device)) {
                    state.remoteStick = true;
                    summaryDesc.append("rs");
                }
                if (isKeyboard(device)) {
                    state.keyboard = true;
                    summaryDesc.append("kb");
                }
            } else {
                summaryDesc.append("virtual");
            }
            // These diagnostic fields are appended for every looked-up device, ignored and virtual
            // ones included.
            summaryDesc.append(",").append("sources:0x").append(Integer.toHexString(device.getSources()));
            summaryDesc.append(",").append("keyboardType:").append(device.getKeyboardType());
            summaryDesc.append(",").append("vendor:").append(device.getVendorId());
            summaryDesc.append(",").append("product:").append(device.getProductId());
            summaryDesc.append(",").append("virtual:").append(device.isVirtual());
            summaryDesc.append(",").append("external:").append(isExternalDevice(device));
            summaryDesc.append(",").append("desc:").append(device.getDescriptor());
            summaryDesc.append("|\n");
            Logger2.logKeyed("HardwareEvent", device.getName(), summaryDesc.toString());
            summary.append(summaryDesc);
        }
        state.summary = summary.toString();
        return state;
    }

    /**
     * Only physical devices count. On API 26 and later a relative-pointer source also counts,
     * because SOURCE_MOUSE_RELATIVE exists only from that level.
     */
    public static boolean isMouse(InputDevice device) {
        if (device == null) return false;
        if (!isPhysicalDevice(device)) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return (device.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE
                    || (device.getSources() & InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE;
        } else {
            return (device.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE;
        }
    }

    /**
     * Matches the menu key from a mouse-like device on one TV model; a null event, or an event
     * without a device, gives false.
     */
    public static boolean isMenuKeyEvent(KeyEvent keyEvent) {
        if (keyEvent != null && keyEvent.getDevice() != null) {
            return keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU && isVidaaTv() && isVirtualMouseKey(keyEvent);
        }
        return false;
    }

    /**
     * The tracker and log are updated only when the summary text differs from the last one
     * reported in this process; the state is returned either way, including null when no devices
     * exist.
     */
    public static DeviceState refreshDeviceState() {
        DeviceState state = collectDeviceState();
        if (null != state && null != state.summary && !state.summary.equals(lastDeviceSummary)) {
            lastDeviceSummary = state.summary;
            EnhanceContext.getTracker().put("input_device", lastDeviceSummary);
            Logger2.logTagged("DeviceHub", state.summary);
        }
        return state;
    }

    /**
     * Above API 28 this is the platform's external flag alone. Below that, virtual devices are
     * excluded, and an unknown external flag from failed reflection counts as not physical.
     */
    public static boolean isPhysicalDevice(InputDevice device) {
        if (device == null) return false;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return device.isExternal();
        }
        if (device.isVirtual()) return false;
        final Boolean isExternal = isExternalDevice(device);
        return null != isExternal && isExternal;
    }

    /**
     * Matches the back key when isVirtualMouseKey decides it came from a mouse-like device.
     */
    public static boolean isBackKeyEvent(KeyEvent keyEvent) {
        if (keyEvent != null && keyEvent.getDevice() != null) {
            return keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && isVirtualMouseKey(keyEvent);
        }
        return false;
    }

    /**
     * Same keyboard test as isKeyboard, but limited to physical devices; hasKeyboardAttached
     * relies on it.
     */
    public static boolean isExternalKeyboard(InputDevice device) {
        if (device == null) return false;
        return isPhysicalDevice(device) && (device.getSources() & InputDevice.SOURCE_KEYBOARD) != 0
                && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
    }

    public final static class DeviceChangedEvent {
        private DeviceChangedEvent(int deviceId, boolean attached, DeviceState state) {
        }
    }

    /**
     * Gamepads currently attached, keyed by device id; only the listener callbacks and
     * getDeviceInfo reach it.
     */
    private final class AttachedDevices {
        SparseArray<DeviceInfo2> devices = new SparseArray<>(3);

        /**
         * Adds the device to the given map only if it can be looked up, is a gamepad and is not
         * already there; returns whether it was added.
         */
        private boolean tryAttach(int deviceId, SparseArray<DeviceInfo2> instance) {
            InputDevice device = getInputDeviceSafe(deviceId);
            if (null == device) {
                return false;
            }
            if (!isGamepad(device)) {
                return false;
            }
            if (instance.get(deviceId) != null) {
                Logger2.logFormat("DeviceHub", "device %d already attach,ignore this devices", deviceId);
                return false;
            }
            instance.put(deviceId, new DeviceInfo2(deviceId, device.getSources(), device.getName()));
            return true;
        }

        /**
         * Builds a fresh map from a rescan of all ids and compares it with the tracked map. Ids no
         * longer present are removed with a detached event, and new ids are added with an attached
         * event; for example, tracked {3} and a rescan that finds {5} post detached for 3, then
         * attached for 5.
         */
        void refresh() {
            int[] deviceIdsh = InputDevice.getDeviceIds();
            SparseArray<DeviceInfo2> instance = new SparseArray<>();
            for (int id : deviceIdsh) {
                tryAttach(id, instance);
            }
            // The gamepad flag is set from the fresh scan before any event is posted, so each
            // event carries the final value.
            state.gamepad = instance.size() > 0;
            if (devices.size() > 0) {
                for (int i = 0; i < devices.size(); i++) {
                    int did = devices.keyAt(i);
                    if (instance.get(did) == null) {
                        devices.remove(did);
                        EventBus.global.post(new DeviceChangedEvent(did, false, state));
                    }
                }
            }
            for (int i = 0; i < instance.size(); i++) {
                int did = instance.keyAt(i);
                if (devices.get(did) == null) {
                    devices.put(did, instance.get(did));
                    EventBus.global.post(new DeviceChangedEvent(did, true, state));
                }
            }
        }

        /**
         * Unknown ids, such as removed non-gamepad devices, are ignored without posting.
         */
        void removeDevice(int deviceId) {
            if (null == devices.get(deviceId)) return;
            devices.remove(deviceId);
            state.gamepad = devices.size() > 0;
            EventBus.global.post(new DeviceChangedEvent(deviceId, false, state));
        }

        DeviceInfo2 getDevice(int deviceId) {
            return devices.get(deviceId);
        }

        /**
         * Returns false for non-gamepads and for ids already tracked, so no duplicate attached
         * event is posted.
         */
        boolean addDevice(int deviceId) {
            if (!tryAttach(deviceId, devices)) return false;
            state.gamepad = devices.size() > 0;
            EventBus.global.post(new DeviceChangedEvent(deviceId, true, state));
            return true;
        }
    }

    /**
     * Looks up a tracked gamepad and attaches it on first request; returns null when the id is not
     * a gamepad or cannot be looked up.
     */
    public final DeviceInfo2 getDeviceInfo(int deviceId) {
        final DeviceInfo2 device = attachedDevices.getDevice(deviceId);
        if (null == device) {
            if (attachedDevices.addDevice(deviceId)) {
                return attachedDevices.getDevice(deviceId);
            }
        }
        return device;
    }

    /**
     * Reloads the name lists and publishes the current state on every call, but registers the
     * listener only while none is set; a null context skips registration. With a null handler,
     * callbacks run on the calling thread's looper.
     */
    public final void start(Context context) {
        DeviceNameFilter.getInstance().loadConfig();
        applyState(refreshDeviceState());
        if (null != context && null == deviceListener) {
            inputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            deviceListener = createDeviceListener();
            inputManager.registerInputDeviceListener(deviceListener, null);
        }
    }

    /**
     * Clears the listener so a later start registers a new one; the current state is kept.
     */
    public final void stop() {
        if (null != inputManager && null != deviceListener) {
            inputManager.unregisterInputDeviceListener(deviceListener);
            deviceListener = null;
        }
    }
}
