/*
 * Sets up logging and log upload: builds the log file paths and channel tag for Logger2, and sends
 * upload requests for a time range through LogUploader.
 */
package com.quavino.gaming.core;

import android.content.Context;
import android.text.TextUtils;

import com.quavino.inner.core.push.data.ResponseUploadLog;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.core.ApkChannelUtil2;
import com.zy16163.cloudphone.core.MainThreadDispatcher;
import com.zy16163.cloudphone.core.LogUploader;

import java.io.File;

public class LgInit {
    private static String getLogPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/ncg_xlog/";
    }

    /**
     * Prefers an ncg_lg folder in the external cache, created if missing; without external storage
     * it falls back to the app's private lg directory.
     */
    public static File getLogDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            File file = new File(dir, "ncg_lg");
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        }
        return context.getDir("lg", Context.MODE_PRIVATE);
    }

    public static void init(boolean debug) {
        String channel = ApkChannelUtil2.getChannel();
        // An empty channel yields the tag CloudGame; channel abc yields CloudGame_abc.
        if (TextUtils.isEmpty(channel)) {
            channel = "";
        } else {
            channel = "_" + channel;
        }
        final String finalChannel = "CloudGame" + channel;
        // The enabled flag is set before Logger2.init, which uses the application context for both
        // paths.
        Logger2.enabled = debug;
        Logger2.init(getLogPath(MainThreadDispatcher.INSTANCE.getApplication()), getLogDir(MainThreadDispatcher.INSTANCE.getApplication()).getAbsolutePath(), finalChannel);
    }

    /**
     * Packs the user, time range and token into a ResponseUploadLog and hands it to a new
     * LogUploader.
     */
    public static void reportLog(String userId, long start, long end, String token) {
        ResponseUploadLog requestUploadLogDto = new ResponseUploadLog();
        requestUploadLogDto.setStartTime(start);
        requestUploadLogDto.setEndTime(end);
        requestUploadLogDto.setToken(token);
        requestUploadLogDto.setUserId(userId);
        new LogUploader().upload(requestUploadLogDto);
    }
}
