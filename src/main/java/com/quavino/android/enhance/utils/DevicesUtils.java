/*
 * Collects device facts (CPU, GPU, video decoders, MAC address, IMEI, screen size and network
 * type) and builds a user-agent suffix and a persistent device id from them. Lookups that are slow
 * or need system services are stored after the first call: the CPU, board and GPU strings in the
 * "VideoSinkAdapter" preferences file, and the device id and codec list in
 * "pref_unique_device_id". Later calls return the stored value without probing again. The device
 * id and codec methods get their Context from MainThreadDispatcher.INSTANCE.getApplication(), so
 * the application must be registered there before they run.
 */
package com.quavino.android.enhance.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLES10;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.b;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.api.NConfig;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.common.JsonConfigProvider;
import com.zy16163.cloudphone.common.NetworkChecker;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.common.SdkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public final class DevicesUtils {

    /**
     * Placeholder ids that isValidId rejects even though they are non-empty.
     */
    public static final List<String> invalidIds = Arrays.asList("unknown",
            "00000000-0000-0000-0000-000000000000");

    public enum MemoryUnit {KB, MB, GB}

    public static String cachedDeviceName;

    /**
     * In-memory copy of the device id; once set, getUniqueDeviceId returns it without reading
     * preferences.
     */
    public static String uniqueDeviceId;

    public static String cachedOsVersion;

    /**
     * Optional shared map; when a caller has set it, saveCodecPreference writes the chosen codec
     * string under "codec".
     */
    public static Map<String, String> extraInfo = null;

    /**
     * Filled lazily by getCachedJson; it stays null if building fails, so the next call tries
     * again.
     */
    public static JSONObject cachedJson = null;

    public static int[] cachedSize = null;

    /**
     * Produces "<UA> <platform token>/<version> NCGChannel(<channel>)" from the gaming config;
     * appendUserAgent adds this after a space.
     */
    public static String buildUserAgent() {
        NConfig config = NApi.getIns().getConfig();
        // Sets a default version of "2.0(46)" once, so later calls and other readers of
        // SdkInfo.versionName see it too.
        if (SdkInfo.versionName == null) {
            SdkInfo.versionName = "2.0" + "(" + 46 + ")";
        }
        return String.format(Locale.US, "%s ExampleCloud.%s/%s NCGChannel(%s)",
                config.UA, config.PLATFORM_NAME, SdkInfo.versionName, config.APK_CHANNEL);
    }

    /**
     * Tries three sources in order: the HARDWARE line of /proc/cpuinfo, the ro.sys.cputype
     * property, then getBoardPlatform. The first non-empty answer is cached under "cpu".
     */
    public static String getCpuModel(Context context) {
        SharedPreferences sp = context.getSharedPreferences("VideoSinkAdapter", Context.MODE_PRIVATE);
        String cachedModel = sp.getString("cpu", null);
        if (cachedModel != null) {
            return cachedModel;
        }
        InputStream in = null;
        StringBuilder sb = new StringBuilder();
        try {
            in = new ProcessBuilder(new String[]{"/system/bin/cat", "/proc/cpuinfo"}).start().getInputStream();
            byte[] b = new byte[1024];
            while (in.read(b) != -1) {
                String string = new String(b);
                sb.append(string);
            }
        } catch (IOException ignored) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Uppercasing lets "Hardware" match HARDWARE. For example, the line "HARDWARE\t: XYZ"
        // becomes "XYZ" after the word and every colon are removed and the text is trimmed.
        String[] split2 = sb.toString().toUpperCase().split("\n");
        for (String string2 : split2) {
            if (string2.contains("HARDWARE")) {
                String s= string2.replace("HARDWARE", "").replace(":", "").trim();
                sp.edit().putString("cpu", s).apply();
                return s;
            }
        }
        String model = null;
        try {
            model = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.sys.cputype");
        } catch (Exception e) {
            Logger2.logError(e);
        }
        // getBoardPlatform returns "unknow" when the reflective lookup fails, so the empty-string
        // branch is taken only when the property exists but is empty.
        if (TextUtils.isEmpty(model)) {
            String model2 = getBoardPlatform();
            if (!TextUtils.isEmpty(model2)) {
                String model3 = model2.trim();
                sp.edit().putString("cpu", model3).apply();
                return model3;
            } else {
                sp.edit().putString("cpu", "").apply();
                return "";
            }
        }
        sp.edit().putString("cpu", model).apply();
        return model;
    }

    /**
     * Returns false for null, "", "unknown" and the all-zero UUID, and true for anything else.
     */
    public static boolean isValidId(String id) {
        return !(TextUtils.isEmpty(id) || DevicesUtils.invalidIds.contains(id));
    }

    /**
     * Java heap in use by this process, in bytes: the heap currently reserved minus its free part.
     */
    public static long getUsedMemory() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /**
     * KB and MB use integer division, which truncates. Any other unit is treated as GB and rounded
     * to two decimals. For example, 1610612736 bytes gives 1.5 and is returned as "1.5".
     */
    public static String formatMemory(long memory, MemoryUnit unit) {
        if (unit == MemoryUnit.KB) {
            return String.valueOf((memory / 1024));
        } else if (unit == MemoryUnit.MB) {
            return String.valueOf((memory / (1024 * 1024)));
        } else {
            return String.valueOf(Math.round(((float) memory / (1024 * 1024 * 1024)) * 100) / 100.0F);
        }
    }

    /**
     * The in-memory field is checked first, then the stored preference. Only when both are missing
     * is a new id built, encoded and saved.
     */
    public static String getUniqueDeviceId() {
        Context context = MainThreadDispatcher.INSTANCE.getApplication();
        if (uniqueDeviceId != null) {
            return uniqueDeviceId;
        }
        SharedPreferences sp = context.getSharedPreferences("pref_unique_device_id", Context.MODE_PRIVATE);
        uniqueDeviceId = sp.getString("pref_unique_device_id", null);
        if (uniqueDeviceId != null) {
            return uniqueDeviceId;
        }
        String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
        String imei = getImei(context);
        String macAddress2 = getMacAddress2(context);
        String id;
        if (androidId == null && imei == null && macAddress2 == null) {
            id = String.format("%1$48s", UUID.randomUUID().toString());
        } else {
            // Each part is padded to a fixed width (16, 17 and 13), and every space, including
            // padding, becomes '*'. For example, a 16-character android id, an empty IMEI and the
            // MAC "AABBCCDDEEFF" give id#*****************#*AABBCCDDEEFF, which is 48 characters.
            id = String.format("%1$16s#%2$17s#%3$13s", androidId == null ? "*" : androidId,
                    imei == null ? "*" : imei, macAddress2).replace(' ', '*');
        }
        // Width padding never shortens a longer value, so the result is cut to at most 48
        // characters before encoding.
        String id2 = id.substring(0, Math.min(id.length(), 48));
        // 48 bytes encode to 64 Base64 characters. trim removes the trailing newline that
        // Base64.DEFAULT adds.
        uniqueDeviceId = Base64.encodeToString(id2.getBytes(), Base64.DEFAULT).trim();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("pref_unique_device_id", uniqueDeviceId);
        edit.apply();
        return uniqueDeviceId;
    }

    /**
     * Returns the GL_RENDERER string and caches it under "gpu". If a GL context is already current
     * on the calling thread it is used directly; otherwise a temporary one is set up.
     */
    public static String getGpuRenderer(Context context) {
        SharedPreferences sp = context.getSharedPreferences("VideoSinkAdapter", Context.MODE_PRIVATE);
        String cachedRenderer = sp.getString("gpu", null);
        if (cachedRenderer != null) {
            return cachedRenderer;
        }
        String gpuStr = GLES10.glGetString(GLES10.GL_RENDERER);
        if (gpuStr == null) {
            // No current GL context: create an offscreen one to query the renderer
            int[] version = new int[2];
            int[] attribList = {EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_NONE};
            try {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                EGLDisplay eglGetDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                egl.eglInitialize(eglGetDisplay, version);
                int[] numberOfConfigs = new int[1];
                // The first eglChooseConfig call passes no array and only counts the matching
                // configs. The second call fills an array of that size.
                egl.eglChooseConfig(eglGetDisplay, attribList, null, 0, numberOfConfigs);
                EGLConfig[] eGLConfigArr = new EGLConfig[numberOfConfigs[0]];
                egl.eglChooseConfig(eglGetDisplay, attribList, eGLConfigArr, eGLConfigArr.length, numberOfConfigs);
                // If no config matched, the array is empty and this throws. The Throwable handler
                // logs it and leaves gpuStr null.
                EGLConfig eGLConfig = eGLConfigArr[0];
                EGLContext eglCreateContext = egl.eglCreateContext(eglGetDisplay, eGLConfig, EGL10.EGL_NO_CONTEXT, null);
                EGLSurface eglCreatePbufferSurface = egl.eglCreatePbufferSurface(eglGetDisplay, eGLConfig, new int[]{EGL10.EGL_WIDTH, 100, EGL10.EGL_HEIGHT, 100, EGL10.EGL_NONE});
                egl.eglMakeCurrent(eglGetDisplay, eglCreatePbufferSurface, eglCreatePbufferSurface, eglCreateContext);
                gpuStr = ((GL10) eglCreateContext.getGL()).glGetString(GLES10.GL_RENDERER);
            } catch (Throwable e) {
                Logger2.logError(e);
            }
        }
        sp.edit().putString("gpu", gpuStr).apply();
        return gpuStr;
    }

    /**
     * Returns a 12-digit hex MAC with no separators. The sources are the Wi-Fi connection info,
     * then the Wi-Fi interface's hardware address, then the fixed value 020000000000, which the
     * other sources reject as unusable. On API level 23 the fixed value is returned immediately.
     */
    public static String getMacAddress2(Context context) {
        if (Build.VERSION.SDK_INT == 23) {
            return "020000000000";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            String macAddress = wifiManager.getConnectionInfo().getMacAddress();
            if (!TextUtils.isEmpty(macAddress)) {
                // This value keeps whatever letter case the system reported, so the comparison
                // ignores case. The interface path below always returns uppercase.
                String result = macAddress.replace(":", "");
                if (!"020000000000".equalsIgnoreCase(result)) {
                    return result;
                }
            }
        }
        String wifiIfaceName = "unknown";
        try {
            // Reads the Wi-Fi interface name through a private Build method. Any failure keeps
            // "unknown", and the next step then falls back to "wlan0".
            Method declaredMethod = Build.class.getDeclaredMethod("getString", String.class);
            declaredMethod.setAccessible(true);
            wifiIfaceName = String.valueOf(declaredMethod.invoke(null, "wifi.interface"));
        } catch (Exception e2) {
        }
        try {
            NetworkInterface byName = NetworkInterface.getByName(!"unknown".equals(wifiIfaceName) ? wifiIfaceName : TextUtils.isEmpty("wlan0") ? wifiIfaceName : "wlan0");
            if (byName != null) {
                byte[] hardwareAddress = byName.getHardwareAddress();
                StringBuilder sb = new StringBuilder();
                for (byte b : hardwareAddress) {
                    // Masking with 255 turns signed bytes into 0–255, and single digits get a
                    // leading zero. For example, byte 0x0A becomes "0a", and the result is
                    // uppercased below.
                    String hexString = Integer.toHexString(b & 255);
                    if (hexString.length() == 1) {
                        hexString = "0" + hexString;
                    }
                    sb.append(hexString);
                }
                if (sb.length() > 0) {
                    String upperCase = sb.toString().toUpperCase();
                    if (!TextUtils.isEmpty(upperCase) && !"020000000000".equals(upperCase)) {
                        return upperCase;
                    }
                }
            }
        } catch (Exception e4) {
            Logger2.logError(e4);
        }
        return "020000000000";
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    /**
     * Returns a name only for the six machine ids handled below. Any other id, a file shorter than
     * 20 bytes, or a read error gives null. The file is closed in every case.
     */
    public static String doGetElfArchitecture(File file) {
        RandomAccessFile r = null;
        try {
            r = new RandomAccessFile(file, "r");
            // e_machine field of the ELF header, little-endian
            byte[] machine = new byte[2];
            r.seek(18L);
            r.readFully(machine);
            // The two bytes are combined low byte first. For example, bytes B7 00 give 0x00B7 =
            // 183, which returns "AArch64".
            int machineId = ((machine[1] & 0xff) << 8) | (machine[0] & 0xff);
            if (machineId != 40) {
                if (machineId == 3) {
                    return "x86";
                } else if (machineId == 62) {
                    return "x86-64";
                } else if (machineId == 8) {
                    return "MIPS";
                } else if (machineId == 50) {
                    return "IA-64";
                } else if (machineId == 183) {
                    return "AArch64";
                }
            } else {
                return "ARM";
            }
        } catch (IOException e) {
            Logger2.logError(e);
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    public static String appendUserAgent(String ua) {
        return ua + " " + buildUserAgent();
    }

    public static JSONObject getCachedJson() {
        if (cachedJson != null) {
            return cachedJson;
        }
        try {
            cachedJson = JsonConfigProvider.buildJson();
        } catch (JSONException e) {
        }
        return cachedJson;
    }

    /**
     * Keeps the stored codec string when it already fits the flag. With the flag set, that means a
     * stored value without "hevc". With the flag clear, it means a stored value containing "hevc".
     */
    public static void saveCodecPreference(boolean includeHardwareH264) {
        Context context = MainThreadDispatcher.INSTANCE.getApplication();
        SharedPreferences sp = context.getSharedPreferences("pref_unique_device_id", Context.MODE_PRIVATE);
        String codecSupport = sp.getString("sp_codec", null);
        if (includeHardwareH264 && codecSupport != null && !codecSupport.contains("hevc")) {
            return;
        } else if (!includeHardwareH264 && codecSupport != null && codecSupport.contains("hevc")) {
            return;
        }
        // Otherwise the decoders are detected again. With the flag set, any result that includes
        // h264 is reduced to just "h264". For example, "hevc,h264" is stored as "h264".
        codecSupport = detectCodecs();
        if (includeHardwareH264 && codecSupport.contains("h264")) {
            codecSupport = "h264";
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("sp_codec", codecSupport);
        edit.apply();
        if (extraInfo != null) {
            extraInfo.put("codec", codecSupport);
        }
    }

    public static String getDeviceModelInfo() {
        return Build.MANUFACTURER + "," + Build.DEVICE + "," + Build.MODEL;
    }

    /**
     * Like getCpuModel, but it caches only the ro.board.platform value, under its own key
     * "board_cpu", in the same preferences file.
     */
    public static String getBoardCpu(Context context) {
        SharedPreferences sp = context.getSharedPreferences("VideoSinkAdapter", Context.MODE_PRIVATE);
        String cachedCpu = sp.getString("board_cpu", null);
        if (cachedCpu != null) {
            return cachedCpu;
        }
        String boardPlatform = getBoardPlatform();
        sp.edit().putString("board_cpu", boardPlatform).apply();
        return boardPlatform;
    }

    /**
     * Detects codecs only on the first call. After that it returns the stored string, including
     * one written by saveCodecPreference.
     */
    public static String getCodecSupport(Context context) {
        SharedPreferences sp = context.getSharedPreferences("pref_unique_device_id", Context.MODE_PRIVATE);
        String codecSupport = sp.getString("sp_codec", null);
        if (codecSupport == null) {
            codecSupport = detectCodecs();
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("sp_codec", codecSupport);
            edit.apply();
        }
        return codecSupport;
    }

    /**
     * Reads the property through reflection on android.os.SystemProperties. The literal "unknow"
     * is returned when the call fails or gives a non-String.
     */
    public static String getBoardPlatform() {
        Object systemProperty = null;
        try {
            systemProperty = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.board.platform");
        } catch (Exception e) {
            Logger2.logWarning(e);
        }
        if (systemProperty instanceof String) {
            return (String) systemProperty;
        }
        return "unknow";
    }

    /**
     * Never returns null: the result is "" unless the API level is 26 or higher, a
     * TelephonyManager exists, b.a returns 0 for the phone-state permission, and a non-empty IMEI
     * is read.
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        if (tm != null && Build.VERSION.SDK_INT >= 26 && b.a(context, "android.permission.READ_PHONE_STATE") == 0) {
            try {
                String bimei = tm.getImei();
                if (!TextUtils.isEmpty(bimei)) {
                    imei = bimei;
                }
            } catch (SecurityException e) {
                Logger2.logWarning(e);
            }
        }
        return imei;
    }

    /**
     * Scans decoders only, not encoders. A codec counts as hardware when its name does not start
     * with OMX.google.
     */
    @SuppressWarnings("deprecation")
    public static String detectCodecs() {
        int count = MediaCodecList.getCodecCount();
        boolean hevc = false;
        boolean hevcHardware = false;
        boolean h264 = false;
        boolean h264Hardware = false;
        List<Boolean> hevcSupportList = new ArrayList<>(2);
        for (int i = 0; i < count; i++) {
            MediaCodecInfo codec = MediaCodecList.getCodecInfoAt(i);
            if (!codec.isEncoder()) {
                String[] types = codec.getSupportedTypes();
                for (String type : types) {
                    if (!TextUtils.isEmpty(type)) {
                        if (type.contains("avc")) {
                            if (!codec.getName().startsWith("OMX.google")) {
                                h264Hardware = true;
                            }
                            h264 = true;
                        } else if (type.contains("hevc")) {
                            if (!codec.getName().startsWith("OMX.google")) {
                                MediaCodecInfo.CodecCapabilities capabilities = codec.getCapabilitiesForType(type);
                                Boolean supportStatus = true;
                                if (capabilities != null && capabilities.getVideoCapabilities() != null) {
                                    // A hardware HEVC decoder counts as capable only if it
                                    // supports 1280x736 at 30 fps. When the capabilities are
                                    // missing, it is assumed capable.
                                    supportStatus = capabilities.getVideoCapabilities().areSizeAndRateSupported(1280, 736, 30.0D);
                                }
                                hevcSupportList.add(supportStatus);
                            }
                            hevc = true;
                        }
                    }
                }
            }
        }
        // Hardware HEVC counts only if every hardware decoder supports 1280x736@30
        if (!hevcSupportList.isEmpty()) {
            hevcHardware = true;
            Iterator nextHevcSupport = hevcSupportList.iterator();
            while (true) {
                // The loop stops at the first false entry. For example, [true, false, true] leaves
                // hevcHardware false.
                if (!hevcHardware || !nextHevcSupport.hasNext()) {
                    break;
                }
                hevcHardware = ((Boolean) nextHevcSupport.next());
            }
        }
        // Hardware support takes priority over software-only support. With hardware H.264 and only
        // software HEVC the result is "h264", while software-only support for both gives
        // "hevc,h264". No matching decoder gives "".
        if (hevcHardware && h264Hardware) {
            return "hevc,h264";
        } else if (hevcHardware) {
            return "hevc";
        } else if (h264Hardware) {
            return "h264";
        } else if (h264 && hevc) {
            return "hevc,h264";
        } else if (hevc) {
            return "hevc";
        } else if (h264) {
            return "h264";
        } else {
            return "";
        }
    }

    public static boolean isNetworkReady(Context context) {
        return NetworkChecker.INSTANCE.isNetworkReady(context);
    }

    /**
     * Returns "-" when there is no connected active network, "WIFI" or "ETHERNET" for those
     * connection types, a generation label such as "2G" or "4G" for mobile connections, and "?"
     * for any other type or an unlisted mobile subtype.
     */
    public static String getNetworkType() {
        String type = "-";
        NetworkInfo info = ((ConnectivityManager) MainThreadDispatcher.INSTANCE.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == 1) {
                type = "WIFI";
            } else if (info.getType() == 9) {
                type = "ETHERNET";
            } else if (info.getType() == 0) {
                int stype = info.getSubtype();
                // Groups the mobile subtype codes into generation labels. A new subtype code must
                // be added to one of these groups or it reports "?".
                switch (stype) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                    case 16:
                        type = "2G";
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                    case 17:
                        type = "3G";
                        break;
                    case 13:
                    case 18:
                    case 19:
                        type = "4G";
                        break;
                    case 20:
                        type = "5G";
                        break;
                    default:
                        type = "?";
                        break;
                }
            } else {
                type = "?";
            }
        }
        return type;
    }

    /**
     * Uses the real display size and puts the longer side first, so a 1080x2400 portrait screen
     * gives "2400x1080" in either orientation.
     */
    public static String getScreenResolution(Context context) {
        String resolution;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        if (dm.widthPixels > dm.heightPixels) {
            resolution = dm.widthPixels + "x" + dm.heightPixels;
        } else {
            resolution = dm.heightPixels + "x" + dm.widthPixels;
        }
        return resolution;
    }
}
