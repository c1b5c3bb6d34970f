/*
 * Sends HTTP requests off the main thread with HttpURLConnection and returns each result as a
 * parsed object or a raw string. A caller subclasses a Request with a concrete type argument,
 * chains body fields, headers, listeners and an optional host, then calls send, which queues run
 * on a thread pool. run builds the URL and JSON payload, encrypts traffic for URLs containing
 * /api/v2, reads the response and routes it to handleSuccess or handleFailure, while handleError
 * wraps local errors in the same errcode/errmsgcn JSON shape. Typed callbacks are posted to the
 * main looper and dropped once the host Activity or View is gone.
 */
package com.quavino.android.enhance.network;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.common.Encryptor;
import com.zy16163.cloudphone.core.Logger2;
import com.zy16163.cloudphone.common.JsonConverter;
import com.zy16163.cloudphone.common.TaskRunner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

public class SimpleHttp {
    /**
     * Process-wide holder of the encryptor, cookie and default headers; each new Request copies
     * these references when it is constructed.
     */
    public static SimpleHttp instance = new SimpleHttp();
    public Encryptor encrypt = null;
    public Map<String, String> headers = null;
    public String cookie = null;

    /**
     * Handler bound to the main looper; the typed success and fail listeners run through it, so
     * they execute on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds the encryptor from the NApi account the first time it is found null, then returns the
     * same singleton; later calls reuse that encryptor.
     */
    public static SimpleHttp getInstance() {
        if (instance.encrypt == null) {
            instance.encrypt = NApi.getIns().getAccount().buildEncrypt();
        }
        return instance;
    }

    /**
     * One HTTP call whose response body is parsed into T; the instance is the Runnable handed to
     * the executor, so its fields are set on the caller thread and read on a worker thread.
     */
    public static abstract class Request<T> implements Runnable {
        public static final String GET = "GET";
        public static final String POST = "POST";
        public static final String DELETE = "DELETE";
        public static final String PATCH = "PATCH";
        public final String url;
        public final String method;
        public final Type responseType;
        /**
         * Encryptor, cookie and headers are read from the singleton at construction, so changing
         * the singleton afterwards does not affect requests that already exist.
         */
        public final Encryptor encrypt = getInstance().encrypt;
        public final String cookie = getInstance().cookie;
        /**
         * Volatile because cancel is called from another thread while run reads the flag on the
         * worker.
         */
        public volatile boolean cancelled = false;
        public volatile Host host;
        /**
         * Starts as the same map object as the singleton's headers; setHeader replaces it with a
         * copy before writing, so the shared map is left unchanged.
         */
        public Map<String, String> headers = getInstance().headers;
        public Map<String, String> extraHeaders = null;
        public final Map<String, Object> body = new HashMap<>();
        public boolean useEncrypt = false;
        /**
         * Milliseconds; setReadTimeout keeps this value when given zero or a negative number.
         */
        public int readTimeout = 5000;
        public String payload = null;
        public RawSuccessListener rawSuccessListener = null;
        public StringPredicate rawFailListener = null;
        public FailListener failListener;
        public SuccessListener<T> successListener;
        public boolean lineFeed = false;

        /**
         * The response type is taken from the generic superclass, so an anonymous new
         * GetRequest<Foo>(url){} resolves Foo; a subclass without a type argument falls back to
         * Object.class.
         */
        public Request(String url, String method) {
            this.url = url;
            this.method = method;
            Type superclass = getClass().getGenericSuperclass();
            this.responseType = superclass instanceof ParameterizedType ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
        }

        /**
         * A null host is never gone; an Activity counts as gone once it is finishing or destroyed,
         * and a View once it is detached from its window; any other wrapped object is never gone.
         */
        public final boolean isHostGone() {
            if (host != null) {
                Object value = ((HostHolder) host).value;
                boolean gone = false;
                if (value instanceof Activity) {
                    Activity activity = (Activity) value;
                    gone = activity.isFinishing() || activity.isDestroyed();
                } else if (value instanceof android.view.View) {
                    android.view.View view = (android.view.View) value;
                    gone = !androidx.core.view.ViewCompat.isAttachedToWindow(view);
                }

                return gone;
            } else {
                return false;
            }
        }

        @Override
        public void run() {
            // A request cancelled before it starts still reports through the failure path with
            // code 9002 and an empty message.
            if (this.cancelled) {
                this.handleError(9002, "");
                return;
            }
            BufferedReader bufferedReader = null;
            HttpURLConnection connection = null;
            String result;
            int responseCode;
            // setRequestMethod accepts only the names in HttpURLConnection's static methods array,
            // so for PATCH the array is made writable through reflection and PATCH is appended;
            // the LinkedHashSet keeps the original order and avoids a duplicate entry.
            if (PATCH.equals(method)) {
                try {
                    Field methodsField = HttpURLConnection.class.getDeclaredField("methods");
                    Field modifiersField = Field.class.getDeclaredField("modifiers");
                    modifiersField.setAccessible(true);
                    modifiersField.setInt(methodsField, methodsField.getModifiers() & ~Modifier.FINAL);
                    methodsField.setAccessible(true);
                    String[] oldMethods = (String[]) methodsField.get(null);
                    Set<String> methodsSet = new LinkedHashSet<>(Arrays.asList(oldMethods));
                    methodsSet.addAll(Collections.singletonList(PATCH));
                    String[] newMethods = methodsSet.toArray(new String[0]);
                    methodsField.set(null, newMethods);
                } catch (NoSuchFieldException ignored) {
                    // no such field on this runtime, the method list stays as it is
                } catch (Throwable e) {
                    Logger2.logThrowable(e);
                }
            }
            try {
                String realUrl = this.url;
                if (GET.equals(this.method) && !this.body.isEmpty()) {
                    Uri.Builder builder = Uri.parse(this.url).buildUpon();
                    for (String key : this.body.keySet()) {
                        builder.appendQueryParameter(key, String.valueOf(this.body.get(key)));
                    }

                    realUrl = builder.build().toString();
                }

                connection = (HttpURLConnection) new URL(realUrl).openConnection();
                connection.setRequestMethod(this.method);
                connection.setReadTimeout(readTimeout);
                connection.setConnectTimeout(5000);
                // The JSON payload is built for every method, but a GET never writes it, because
                // of the method check before the output stream is opened.
                if (!body.isEmpty()) {
                    this.payload = new JsonConverter().toJson(this.body);
                }

                // Encryption is chosen by the final URL, so query parameters that contain /api/v2
                // also turn it on.
                this.useEncrypt = realUrl.contains("/api/v2");
                Logger2.debug("SimpleHttp", this.url, this.payload, this.method);
                if (this.useEncrypt && this.encrypt != null) {
                    payload = encrypt.encrypt(payload);
                }

                // A null payload becomes an empty string, so the Content-Length write below is
                // skipped rather than writing nothing.
                if (payload == null) {
                    payload = "";
                }

                // The body is sent as an octet stream only when it is encrypted and the encryptor
                // is not in plain-text mode; otherwise it is sent as UTF-8 JSON.
                connection.setRequestProperty("Content-Type", useEncrypt && this.encrypt != null && !this.encrypt.plainText ? "application/octet-stream" : "application/json; charset=UTF-8");
                if (!TextUtils.isEmpty(cookie)) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("X-Channel", "yys_mini");
                Iterator<String> iterator;
                String key;
                // The shared headers are applied first and extraHeaders second; setRequestProperty
                // replaces an existing key, so an extra header wins over a shared header with the
                // same name.
                if (headers != null && !headers.isEmpty()) {
                    Map<String, String> requestHeaders = headers;
                    iterator = requestHeaders.keySet().iterator();

                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }

                        key = iterator.next();
                        connection.setRequestProperty(key, requestHeaders.get(key));
                    }
                }

                if (extraHeaders != null && !extraHeaders.isEmpty()) {
                    Map<String, String> requestHeaders = extraHeaders;
                    iterator = requestHeaders.keySet().iterator();

                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        }

                        key = iterator.next();
                        connection.setRequestProperty(key, requestHeaders.get(key));
                    }
                }

                // Only non-GET methods with a non-empty payload open the output stream; opening it
                // switches the connection to send a request body.
                if (!GET.equals(method) && !TextUtils.isEmpty(payload)) {
                    OutputStream os = connection.getOutputStream();
                    os.write(this.payload.getBytes("UTF-8"));
                    os.flush();
                    os.close();
                }

                responseCode = connection.getResponseCode();
                Logger2.debug("SimpleHttp", this.url, this.payload, this.method, "responseCode:", responseCode);
                // Any status from 200 to 399 is treated as success and read from the input stream;
                // everything else is read from the error stream.
                if (responseCode >= 200 && responseCode < 400) {
                    bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    while ((result = bufferedReader.readLine()) != null) {
                        sb.append(result);
                        // readLine strips line endings, so with lineFeed set a newline is appended
                        // after every line, including the last one; without it, all lines are
                        // joined together.
                        if (this.lineFeed) {
                            sb.append("\n");
                        }
                    }

                    result = sb.toString();
                    if (this.useEncrypt && this.encrypt != null) {
                        result = this.encrypt.decrypt(result);
                    }

                    Logger2.debug("SimpleHttp", this.url, result);
                    // Cancellation is checked again after the body is read; a cancel during the
                    // network call does not abort the connection, but it does stop delivery and
                    // reports 9002.
                    if (this.cancelled) {
                        this.handleError(9002, "");
                    } else {
                        this.handleSuccess(result);
                    }
                    return;
                }

                // If the connection supplies no error stream, building the reader throws, and the
                // catch below reports the failure as 9003.
                bufferedReader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                StringBuilder sb = new StringBuilder();

                while ((result = bufferedReader.readLine()) != null) {
                    sb.append(result);
                }

                Logger2.debug("SimpleHttp", this.url, this.payload, sb);
                String response = sb.toString();
                if (useEncrypt && encrypt != null) {
                    response = encrypt.decrypt(response);
                }

                handleFailure(response);
            } catch (Exception e) {
                Logger2.warn("SimpleHttp", e);
                e.printStackTrace();
                handleError(9003, "网络异常，请稍后重试");
            } finally {
                // The reader and the connection are released on every path, including after an
                // early return from the success branch.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Parses errcode and errmsgcn from the body; if the body is empty, not JSON, or lacks
         * either key, the defaults 9000 and the generic message are used, e.g. a plain HTML error
         * page gives 9000.
         */
        public final void handleFailure(String result) {
            Logger2.logFormat("SimpleHttp", "url %s, fail %s", this.url, result);
            int errcode = 9000;
            String errmsgcn = "网络异常";
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    errcode = jobj.getInt("errcode");
                    errmsgcn = jobj.getString("errmsgcn");
                } catch (Exception e) {
                    Logger2.warn("SimpleHttp", e);
                }
            }

            // The host is checked on the worker thread here and again inside the posted Runnable,
            // because an Activity can finish between the post and its execution.
            if (this.isHostGone()) {
                Logger2.info("SimpleHttp", this.url, "invalid request, cancel it", errcode, errmsgcn);
            } else {
                // makes sure the shared instance and its encryptor are set up
                getInstance();
                // A raw fail listener takes over the whole failure, receives the unparsed body on
                // the worker thread, and its boolean result is not consulted.
                if (rawFailListener != null) {
                    rawFailListener.test(result);
                    return;
                }

                // The parsed code and message are copied into finals so the anonymous Runnable can
                // capture them.
                final int code = errcode;
                final String message = errmsgcn;
                getInstance().mainHandler.post(new Runnable() {
                    public void run() {
                        if (Request.this.isHostGone()) {
                            Logger2.info("SimpleHttp", Request.this.url, "skipping");
                        } else if (Request.this.failListener != null) {
                            Request.this.failListener.onError(code, message);
                        } else {
                            // With no fail listener the error is only logged, formatted as code
                            // followed by the message in brackets.
                            Logger2.error("SimpleHttp", Request.this.url, String.format(Locale.US, "%s[错误#%s]", code, message));
                        }

                    }

                    // toString only feeds logging or debugging of the queued Runnable and has no
                    // effect on delivery.
                    public String toString() {
                        return url + code + message + failListener;
                    }
                });
            }
        }

        /**
         * Either hands the raw decrypted text to the raw success listener on the worker thread, or
         * parses it into responseType and posts the typed object to the main thread; a raw
         * listener skips parsing entirely.
         */
        public final void handleSuccess(final String result) {
            if (this.isHostGone()) {
                Logger2.info("SimpleHttp", this.url, "invalid request, cancel it");
            } else if (rawSuccessListener != null) {
                rawSuccessListener.accept(result);
            } else {
                final Object t;
                try {
                    // A parse exception is turned into a 9000 failure, so malformed JSON reaches
                    // onFail rather than onSuccess.
                    t = new JsonConverter().fromJson(result, this.responseType);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("devlog", result);
                    Logger2.error("SimpleHttp", this.url, "INVALID RESPONSE", result);
                    this.handleError(9000, "");
                    return;
                }

                // A parse that yields null, e.g. the body "null", is also treated as an invalid
                // response with code 9000.
                if (t != null) {
                    getInstance().mainHandler.post(new Runnable() {
                        public void run() {
                            try {
                                if (Request.this.isHostGone()) {
                                    Logger2.info("SimpleHttp", Request.this.url, "skipping");
                                    return;
                                }

                                if (Request.this.successListener != null) {
                                    Request.this.successListener.onSuccess2((T) t);
                                }
                            } catch (Exception e) {
                                Logger2.error(e, "LogicApi crash in java(Add ResponseClass as param)?");
                                Logger2.warn("SimpleHttp", e);
                                Request.this.handleError(9000, "");
                            }

                        }

                        public String toString() {
                            return url + t.getClass() + successListener;
                        }
                    });
                } else {
                    Logger2.error("SimpleHttp", this.url, "INVALID RESPONSE", result);
                    this.handleError(9000, "");
                }
            }

        }

        /**
         * Wraps a local error code in the same JSON shape the server uses, so handleFailure parses
         * it back into the same code and message; if building the JSON fails, the empty string
         * makes handleFailure fall back to 9000.
         */
        public final void handleError(int errcode, String errmsgcn) {
            try {
                JSONObject jobj = new JSONObject();
                jobj.put("errcode", errcode);
                jobj.put("errmsgcn", errmsgcn);
                this.handleFailure(jobj.toString());
            } catch (Exception e) {
                Logger2.warn("SimpleHttp", e);
                this.handleFailure("");
            }

        }

        public Request<T> addLineFeed() {
            this.lineFeed = true;
            return this;
        }

        /**
         * Values are stored as objects: they are serialized to JSON for a body, or turned into
         * strings with String.valueOf for GET query parameters; a repeated key overwrites the
         * earlier value.
         */
        public Request<T> putBody(String key, Object value) {
            this.body.put(key, value);
            return this;
        }

        /**
         * Nothing is changed when either this request's headers or the singleton's headers are
         * null, so in that case the call is a no-op; otherwise the map is copied on each call
         * before the put.
         */
        public Request<T> setHeader(String key, String value) {
            if (this.headers != null && getInstance().headers != null) {
                this.headers = new HashMap<>(this.headers);
                this.headers.put(key, value);
            }

            return this;
        }

        public Request<T> setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout <= 0 ? this.readTimeout : readTimeout;
            return this;
        }

        /**
         * Only raises the flag; run checks it before connecting and after reading, and then
         * reports 9002 through the failure path.
         */
        public final void cancel() {
            this.cancelled = true;
        }

        /**
         * Runs on the AsyncTask thread pool; if that pool rejects the task, it runs through
         * TaskRunner instead. Returns this so the caller can keep a handle to cancel.
         */
        public final Request<T> send() {
            // makes sure the shared instance and its encryptor are set up
            getInstance();
            try {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
            } catch (RejectedExecutionException e) {
                TaskRunner.INSTANCE.execute(this, null);
            }

            return this;
        }

        public final Request<T> onWorkThreadSuccess(RawSuccessListener l2) {
            this.rawSuccessListener = l2;
            return this;
        }

        public final Request<T> onWorkThreadFail(StringPredicate l2) {
            this.rawFailListener = l2;
            return this;
        }

        public final Request<T> onSuccess(SuccessListener<T> l2) {
            this.successListener = l2;
            return this;
        }

        public final Request<T> with(Host host) {
            this.host = host;
            return this;
        }

        /**
         * Wraps any object as the host; only an Activity or a View can later count as gone, so
         * other objects never suppress callbacks.
         */
        public final Request<T> with(Object obj) {
            this.host = new HostHolder(obj);
            return this;
        }

        public final Request<T> onFail(FailListener l1) {
            this.failListener = l1;
            return this;
        }
    }

    public abstract static class PostRequest<T> extends Request<T> {
        public PostRequest(String url) {
            super(url, Request.POST);
        }
    }

    public abstract static class GetRequest<T> extends Request<T> {
        public GetRequest(String url) {
            super(url, Request.GET);
        }
    }

    public abstract static class DeleteRequest<T> extends Request<T> {
        public DeleteRequest(String url) {
            super(url, Request.DELETE);
        }
    }

    public abstract  static class PatchRequest<T> extends Request<T> {
        public PatchRequest(String url) {
            super(url, Request.PATCH);
        }
    }

    public interface Host {
    }

    public interface FailListener {
        void onError(int code, String msg);
    }

    public interface SuccessListener<T> {
        void onSuccess2(T obj);
    }

    public interface RawSuccessListener {
        void accept(String str);
    }

    public interface StringPredicate {
        boolean test(String str);
    }

    /**
     * Carries the object whose lifetime limits delivery; isHostGone reads value through this
     * class.
     */
    public static final class HostHolder implements Host {
        public Object value;

        public HostHolder(Object value) {
            this.value = value;
        }
    }

    public static class Response implements Serializable {
    }
}
