// Stand-in of the NetEase Yidun base SDK's HTTP helper (quick-login SDK): not the SDK itself.
package com.netease.nis.basesdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests on a worker thread; the callback is called on that thread. The stand-in has no
 * cellular network to choose, so a request "by mobile net" goes over the default network.
 */
public final class HttpUtil {
    public interface ResponseCallBack {
        void onSuccess(String response);

        void onError(int code, String errorMsg);
    }

    private HttpUtil() {
    }

    public static void doGetRequestByMobileNet(Context context, String url, ResponseCallBack callBack) {
        doGetRequestByForm(url, callBack);
    }

    public static void doGetRequestByForm(String url, ResponseCallBack callBack) {
        new Thread(() -> get(url, callBack), "HttpUtil").start();
    }

    private static void get(String url, ResponseCallBack callBack) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                callBack.onError(code, connection.getResponseMessage());
                return;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                callBack.onSuccess(out.toString("UTF-8"));
            }
        } catch (Exception e) {
            callBack.onError(-1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
