/*
 * Runs one HTTPS API call on a worker thread and delivers the result as a typed object or as an
 * error code. Callers chain setup calls (body, headers, callbacks, cancel condition), then call
 * send, which passes the object to MainThread.execute so that run performs the request. run builds
 * the URL and encodes the body, encrypting it through the configured interceptor for /api/v2 URLs,
 * then passes the response to handleSuccessResponse or handleErrorResponse. Both end either in
 * work-thread callbacks that get the raw text or in main-thread callbacks posted through
 * MainThreadDispatcher. A cancel flag and an optional CancelCondition suppress delivery.
 */
package com.zy16163.cloudphone.core;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiRequest<T> implements Runnable {

    public final static String GET = "GET";
    public final static String POST = "POST";
    public final static String PATCH = "PATCH";

    public final static String DELETE = "DELETE";

    private final String method;

    private final String url;

    /**
     * The interceptor and cookie are captured from the global config when the request is
     * constructed.
     */
    final protected Interceptor cryptoHandler = MainThread.getConfig().getInterceptor();
    final protected String cookie = MainThread.getConfig().getCookie();

    /**
     * Starts as the map the config returns, and setHeader builds a new map only when this is null.
     * run applies these entries after the built-in headers, so they can replace them, and applies
     * extraHeaders last, so those win over both.
     */
    protected Map<String, String> headers = MainThread.getConfig().getHeaders();
    protected Map<String, String> extraHeaders = null;

    final protected Map<String, Object> body = new HashMap<>();

    protected SuccessCallback<T> successCallback;
    protected ResponseListener failCallback;
    /**
     * run recomputes this from the final URL. It is true whenever the URL contains /api/v2, which
     * turns on encryption and decryption through cryptoHandler.
     */
    protected boolean apiV2 = false;
    protected int readTimeout = 5000;
    private final Type responseType;

    /**
     * If the body map is non-empty, run overwrites this with the body's JSON. Otherwise a value
     * set beforehand by a subclass is sent as is.
     */
    protected String payload = null;

    /**
     * When set, these take precedence over the main-thread callbacks and receive the raw response
     * text on the worker thread.
     */
    protected FailListener workFailCallback = null;
    protected SuccessCallback workSuccessCallback = null;

    /**
     * Only affects successful responses. readLine strips line breaks, so without this the lines
     * are joined with nothing between them.
     */
    protected boolean lineFeed = false;

    protected volatile CancelCondition cancelCondition;

    /**
     * Taken at construction, so the logged durations include any time spent queued before run
     * starts.
     */
    private final long startTime = System.currentTimeMillis();

    /**
     * Volatile because cancel and forceStop are called from threads other than the one executing
     * run.
     */
    private volatile boolean cancelled = false;

    private HttpsURLConnection connection;

    /**
     * Infers the response type from the subclass's generic superclass. For example, an anonymous
     * subclass of ApiRequest<String> yields String, and a subclass whose superclass is not
     * parameterized falls back to Object.
     */
    ApiRequest(String url, String method) {
        this.url = url;
        this.method = method;
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            responseType = ((ParameterizedType) superClass).getActualTypeArguments()[0];
        } else
            responseType = Object.class;
    }

    /**
     * For subclasses whose type argument cannot be read from the generic superclass.
     */
    ApiRequest(String url, String method, Type responseType) {
        this.url = url;
        this.method = method;
        this.responseType = responseType;
    }

    // Adds PATCH to the request methods HttpsURLConnection accepts, via reflection
    private static void allowPatch(String... methods) {
        Field methodsField;
        Field modifiersField;
        try {
            methodsField = HttpsURLConnection.class.getDeclaredField("methods");
            modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            // Clears the FINAL bit on the field so that the static array can be replaced below.
            modifiersField.setInt(methodsField, methodsField.getModifiers() & ~Modifier.FINAL);
            methodsField.setAccessible(true);
            String[] oldMethods = (String[]) methodsField.get(null);

            if (oldMethods == null) return;
            // LinkedHashSet keeps the existing order and ignores PATCH if it is already present,
            // so repeated calls do not grow the array.
            Set<String> methodsSet = new LinkedHashSet<>(Arrays.asList(oldMethods));
            methodsSet.addAll(Collections.singletonList("PATCH"));
            String[] newMethods = methodsSet.toArray(new String[0]);
            methodsField.set(null, newMethods);
        } catch (NoSuchFieldException e) {
            // field absent on this platform
        } catch (Throwable t) {
            Logger2.logError(t);
        }
    }

    /**
     * Returns null for a null throwable, so cancellation failures carry no data object.
     */
    private JSONObject exceptionJson(Throwable t) {
        if (t == null) return null;
        JSONObject exceptionJson = new JSONObject();
        try {
            exceptionJson.put("exception", Logger2.getStackTraceString(t));
        } catch (Throwable e) {
            // ignored
        }
        return exceptionJson;
    }

    private void deliverFailure(int errCode, String cnError, JSONObject data, String response) {
        Logger2.warn("SimpleHttp", "__end->" + (System.currentTimeMillis() - startTime) + "ms", this.url, response);

        // A cancelled owner gets nothing, not even the global error handler.
        if (shouldCancel()) {
            Logger2.info("SimpleHttp", this.url, "invalid request, cancel it", errCode, cnError);
            return;
        }

        // The global handler runs on the worker thread for every failure that gets this far. Its
        // return value only decides this log line, and the local callbacks below still fire.
        if (MainThread.getConfig().handleError(errCode, url, data, cnError, this))
            Logger2.info("SimpleHttp", this.url, "global error code,handle by default", errCode, cnError);

        if (workFailCallback != null) {
            workFailCallback.onFail(response);
        } else {
            // The owner may be destroyed before this Runnable runs on the main thread, hence the
            // second shouldCancel check inside it.
            MainThreadDispatcher.INSTANCE.runRunnableOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (shouldCancel()) {
                        Logger2.debug("SimpleHttp", url, "skipping");
                        return;
                    }
                    if (failCallback != null)
                        failCallback.onResponse(errCode, cnError, data);
                    else
                        Logger2.warn("SimpleHttp", ApiRequest.this.url, String.format(Locale.US, "%s[错误#%s]", errCode, cnError));
                }

                @Override
                public String toString() {
                    return ApiRequest.this.url + errCode + cnError + failCallback;
                }
            });
        }
    }

    /**
     * Besides setting the flag, this disconnects the in-flight connection. If that makes the
     * pending read in run throw, the catch there reports error 9000.
     */
    public final void forceStop() {
        this.cancelled = true;
        try {
            HttpsURLConnection connection = this.connection;
            if (connection != null) connection.disconnect();
        } catch (Throwable e) {
            Logger2.logError(e);
        }
    }

    private void failWithException(int error, Throwable t, String response) {
        deliverFailure(error, "网络异常，请稍后重试", exceptionJson(t), response);
    }

    /**
     * Removes every "Bearer " occurrence, so "Bearer abc" gives "abc". Returns an empty string
     * when the header is missing or empty.
     */
    public String getToken() {
        if (this.headers != null && this.headers.containsKey("Authorization")) {
            String tok = this.headers.get("Authorization");
            if (tok != null && !TextUtils.isEmpty(tok))
                return tok.replace("Bearer ", "");
        }
        return "";
    }


    /**
     * Passing null clears both callbacks, so results are then only logged.
     */
    public final ApiRequest<T> onCallback(ResultCallback2<T> callback) {
        if (callback == null) {
            successCallback = null;
            failCallback = null;
        } else {
            successCallback = callback::onSuccess;
            failCallback = callback::onFail;
        }
        return this;
    }

    /**
     * True only when a condition is set and it reports that its owner is destroyed.
     */
    private boolean shouldCancel() {
        return !(cancelCondition == null || !cancelCondition.isDestroyed());
    }

    @Override
    public void run() {
        // A request cancelled before it starts reports error 9000 with null data and never opens a
        // connection.
        if (cancelled) {
            failWithException(9000, null, "");
            return;
        }
        if (PATCH.equals(method))
            allowPatch();
        HttpsURLConnection connection = null;
        BufferedReader reader = null;
        try {
            String url = this.url;
            // For GET, each body entry becomes a query parameter through String.valueOf, so
            // {page=2} on /list gives /list?page=2.
            if (GET.equals(method) && !body.isEmpty()) {
                Uri.Builder builder = Uri.parse(this.url).buildUpon();
                for (String key : body.keySet()) {
                    builder.appendQueryParameter(key, String.valueOf(body.get(key)));
                }
                url = builder.build().toString();
            }
            connection = (HttpsURLConnection) new URL(url).openConnection();
            // Stored so that forceStop on another thread can disconnect it.
            this.connection = connection;
            connection.setRequestMethod(method);
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(5000);

            if (!body.isEmpty())
                payload = MainThread.getConfig().toJson(body);

            // Tested against the final URL, including any query string added above.
            apiV2 = url.contains("/api/v2");

            Logger2.debug("SimpleHttp", "__req->" + this.url, payload, method);

            if (apiV2 && cryptoHandler != null)   //是否对payload进行加密
            {
                payload = cryptoHandler.encrypt(payload);
            }

            // Normalised so that the emptiness check and getBytes below never see null.
            if (payload == null) payload = "";

            if (apiV2 && cryptoHandler != null && cryptoHandler.isEncrypted())   //加密payload
            {
                connection.setRequestProperty("Content-Type", "application/octet-stream");
            } else {
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            }

            if (!TextUtils.isEmpty(cookie))
                connection.setRequestProperty("Cookie", cookie);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Channel", MainThread.getConfig().getChannel());

            if (headers != null && !headers.isEmpty()) {
                for (String key : headers.keySet()) {
                    connection.setRequestProperty(key, headers.get(key));
                }
            }

            if (extraHeaders != null && !extraHeaders.isEmpty()) {
                for (String key : extraHeaders.keySet()) {
                    connection.setRequestProperty(key, extraHeaders.get(key));
                }
            }

            // GET never writes a body, even though payload was computed above. Other methods skip
            // the output stream when payload is empty.
            if (!GET.equals(method) && !TextUtils.isEmpty(payload)) {
                OutputStream os = connection.getOutputStream();
                os.write(payload.getBytes("UTF-8"));
                os.flush();
                os.close();
            }

            int responseCode = connection.getResponseCode();
            Logger2.debug("SimpleHttp", this.url, payload, method, "responseCode:", responseCode);


            // Codes 200 through 399 count as success. Any other code is read from the error stream
            // and parsed for an error code.
            if (responseCode < 200 || responseCode >= 400) {
                reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                Logger2.debug("SimpleHttp", "__http->" + (System.currentTimeMillis() - startTime) + "ms," + this.url, payload, sb);

                String response = sb.toString();

                if (apiV2 && cryptoHandler != null)   // 解密
                {
                    response = cryptoHandler.decrypt(response);
                }
                handleErrorResponse(response);

            } else {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    if (lineFeed) sb.append("\n");
                }
                String response = sb.toString();

                if (apiV2 && cryptoHandler != null)    //解密
                {
                    response = cryptoHandler.decrypt(response);
                }
                Logger2.debug("SimpleHttp", "__http->" + (System.currentTimeMillis() - startTime) + "ms," + this.url, response);
                // A cancel that arrives while the body was being read still suppresses the success
                // path.
                if (cancelled) {
                    failWithException(9000, null, "");
                } else
                    handleSuccessResponse(response);
            }
        } catch (Throwable t) {
            // Any throwable, whether from I/O, encryption or a disconnect, ends as error 9000 with
            // the stack trace in the data object.
            Logger2.error("SimpleHttp", t);
            failWithException(9000, t, "");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
            if (connection != null) connection.disconnect();
            // Cleared so that a later forceStop has nothing to disconnect.
            this.connection = null;
        }
    }

    /**
     * Reads errcode, errmsgcn and data from a JSON body. {"errcode":401,"errmsgcn":"x"} gives 401,
     * "x" and null data. If the body is empty, or errcode is missing or not a number, the defaults
     * of 9000 and the default message are kept.
     */
    private void handleErrorResponse(String response) {
        int errCode = 9000;
        String cnError = "网络异常，请稍后重试";
        JSONObject data = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject body = new JSONObject(response);
                errCode = body.getInt("errcode");
                cnError = body.optString("errmsgcn", "网络异常，请稍后重试");
                data = body.optJSONObject("data");
            } catch (Throwable t) {
                Logger2.error("SimpleHttp", t);
            }
        }
        deliverFailure(errCode, cnError, data, response);
    }

    /**
     * workSuccessCallback skips parsing and gets the raw text. Otherwise the text is parsed into
     * responseType, and a parse exception or a null result is delivered as failure 9000 together
     * with the response.
     */
    private void handleSuccessResponse(String response) throws JsonSyntaxException {
        if (shouldCancel()) {
            Logger2.info("SimpleHttp", this.url, "invalid request, cancel it");
            return;
        }
        if (workSuccessCallback != null) {
            workSuccessCallback.onSuccess(response);
        } else {
            T parsed;
            try {
                parsed = MainThread.getConfig().fromJson(response, this.responseType);
            } catch (Throwable t) {
                Logger2.warn("SimpleHttp", this.url, "INVALID RESPONSE", response);
                failWithException(9000, t, response);
                return;
            }
            if (parsed == null) {
                Logger2.warn("SimpleHttp", this.url, "INVALID RESPONSE", response);
                failWithException(9000, new JSONException("data is null"), response);
                return;
            }
            MainThreadDispatcher.INSTANCE.runRunnableOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Logger2.debug("SimpleHttp", "__end->" + (System.currentTimeMillis() - startTime) + "ms", url);
                        if (shouldCancel()) {
                            Logger2.info("SimpleHttp", ApiRequest.this.url, "skipping");
                            return;
                        }
                        if (successCallback != null)
                            successCallback.onSuccess(parsed);

                    } catch (Throwable t) {
                        // An exception thrown by the success callback is turned into a failure
                        // delivery, so failCallback can run after successCallback has partly run.
                        Logger2.warn(t, "LogicApi crash in java(Add ResponseClass as param)?");
                        Logger2.error("SimpleHttp", t);
                        failWithException(9000, t, response);
                    }
                }

                @Override
                public String toString() {
                    return url + parsed.getClass() + successCallback;
                }
            });
        }
    }

    public ApiRequest<T> addLineFeed() {
        lineFeed = true;
        return this;
    }

    public final void cancel() {
        // Only sets the flag. run checks it before connecting and after reading a successful body,
        // but not on the error path.
        cancelled = true;
    }

    public Map<String, String> getHeader() {
        return headers;
    }

    public String getUrl() {
        return (this.url == null) ? "" : this.url;
    }

    public final ApiRequest<T> onFail(ResponseListener callback) {
        failCallback = callback;
        return this;
    }

    public final ApiRequest<T> onSuccess(SuccessCallback<T> callback) {
        successCallback = callback;
        return this;
    }

    public final ApiRequest<T> onWorkThreadFail(FailListener callback) {
        workFailCallback = callback;
        return this;
    }

    public final ApiRequest<T> onWorkThreadSuccess(SuccessCallback callback) {
        workSuccessCallback = callback;
        return this;
    }

    public ApiRequest<T> putBody(String key, Object value) {
        body.put(key, value);
        return this;
    }

    public final ApiRequest<T> send() {
        // Returns at once. The request runs later on the executor, and results arrive only through
        // the callbacks.
        MainThread.execute(this);
        return this;
    }

    public ApiRequest<T> setHeader(String key, String value) {
        // A new map is created only when headers is null, copying the config headers or starting
        // empty.
        if (headers == null) {
            Map<String, String> map = MainThread.getConfig().getHeaders();
            headers = map != null ? new HashMap<>(map) : new HashMap<>();
        }
        headers.put(key, value);
        return this;
    }

    public ApiRequest<T> setReadTimeout(int readTimeout) {
        // Non-positive values are ignored, so setReadTimeout(0) keeps the current value, 5000 by
        // default.
        this.readTimeout = readTimeout <= 0 ? this.readTimeout : readTimeout;
        return this;
    }

    /**
     * The condition is consulted before every delivery, both on the worker thread and again on the
     * main thread.
     */
    public final ApiRequest<T> with(CancelCondition cancelCondition) {
        this.cancelCondition = cancelCondition;
        return this;
    }

    public final ApiRequest<T> with(Object referenceObj) {
        this.cancelCondition = new ContextAliveChecker(referenceObj);
        return this;
    }
}
