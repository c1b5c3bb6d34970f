/*
 * Turns calls on annotated interfaces into HTTP requests through java.lang.reflect.Proxy.
 * createProxy builds and caches one proxy per interface name, and each call on a proxy goes to
 * invoke. invoke caches a MethodMeta per Method, reads the method's HttpRequest2 annotation and
 * sorts the arguments by their parameter annotations into a RequestArgs. createRequest then builds
 * a SimpleRequest, either directly or through a memory-cache or disk-cache factory, according to
 * the annotation's strategy. Both maps are created lazily under a lock on the factory.
 */
package com.zy16163.cloudphone.core;

import com.quavino.android.enhance.network.SimpleHttp;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class HttpProxyFactory {
    private final MemoryCacheFactory memoryCacheFactory = new MemoryCacheFactory();
    private final DiskCacheFactory diskCacheFactory = new DiskCacheFactory();
    /**
     * Proxies keyed by interface class name, created on first use in createProxy.
     */
    private ConcurrentHashMap<String, Object> instanceCache;
    private ConcurrentHashMap<Method, MethodMeta> annotationCache;

    private HttpResponse invoke(Object proxy, final Method method, final Object[] args) {
        try {
            // The unlocked read covers the common case. The second read inside the lock stops two
            // threads from both parsing the same method.
            MethodMeta argsMeta = annotationCache == null ? null : annotationCache.get(method);
            if (argsMeta == null) {
                synchronized (this) {
                    argsMeta = annotationCache == null ? null : annotationCache.get(method);
                    if (argsMeta == null) {
                        argsMeta = new MethodMeta(method.getAnnotations(), method.getParameterAnnotations());
                        if (annotationCache == null) {
                            annotationCache = new ConcurrentHashMap<>();
                        }
                        annotationCache.put(method, argsMeta);
                    }
                }
            }
            HttpRequest2 httpMethod = argsMeta.getHttpMethod();
            // A method whose first annotation is not HttpRequest2 returns null and sends nothing.
            if (httpMethod == null) {
                return null;
            }
            RequestArgs requestArgs = argsMeta.parseArgs(args);
            // Arguments gathered in pathParams are formatted into the URL; when there are none,
            // the URL is resolved from the annotation value alone.
            String url = requestArgs.pathParams.isEmpty() ?
                    HttpClient.getInstance().getUrl(httpMethod.url()) : HttpClient.getInstance().formatUrl(httpMethod.url(), requestArgs.pathParams.toArray());
            return createRequest(url, httpMethod.method(),
                    requestArgs.type == null ? SimpleHttp.Response.class : requestArgs.type,
                    requestArgs.params,
                    requestArgs.callback,
                    requestArgs.errorHandler,
                    requestArgs.converter,
                    requestArgs.cacheStore,
                    requestArgs.cachePolicy,
                    httpMethod.strategy(),
                    httpMethod.expire()
            );
        } catch (Throwable ex) {
            // Any failure while parsing or building, including the UnsupportedOperationException
            // from createRequest, is logged and returned to the caller as null.
            Logger2.w(ex);
            return null;
        }
    }

    private <T> SimpleRequest<T> createRequest(final String url, final String method, final Type type,
                                               final HashMap<String, Object> params,
                                               final ResponseCallback<T> responseCallback,
                                               final ErrorHandler errorHandler,
                                               final ResultConverter resultConverter,
                                               final CacheStore cacheStore,
                                               final CachePolicy cachePolicy,
                                               String strategy,
                                               int expire) {
        SimpleRequest<T> request;
        // Strategy "pending" goes to the disk-cache factory and "cache" to the memory-cache
        // factory, each with the expire value. "none" and any unknown string build a plain request
        // and send it at once. A null strategy throws NullPointerException on the switch.
        switch (strategy) {
            case "pending":
                // The cached paths take no cache store or policy from the caller; passing either
                // one throws here.
                if (cacheStore != null || cachePolicy != null) {
                    throw new UnsupportedOperationException("not impl");
                }
                CacheRequests.CacheCallbackAdapter adapter2 = new CacheRequests.CacheCallbackAdapter(responseCallback, errorHandler, resultConverter);
                request = diskCacheFactory.request(url, method, type, params, adapter2, expire);
                break;
            case "cache":
                if (cacheStore != null || cachePolicy != null) {
                    throw new UnsupportedOperationException("not impl");
                }
                CacheRequests.CacheCallbackAdapter adapter3 = new CacheRequests.CacheCallbackAdapter(responseCallback, errorHandler, resultConverter);
                request = memoryCacheFactory.request(url, method, type, params, adapter3, expire);
                break;
            case "none":
            default:
                request = new SimpleRequest<>(url, method, type, params, responseCallback, errorHandler, resultConverter,
                        cacheStore, cachePolicy);
                request.send();
        }
        return request;
    }

    // Returns one cached dynamic proxy per interface; calls on it are turned into HTTP requests.
    @SuppressWarnings("unchecked")
    public <T> T createProxy(Class<T> clazz) {
        // The key is the class name alone, so interfaces with the same name from different class
        // loaders share one proxy.
        final String qualifiedName = clazz.getName();
        Object impl = instanceCache == null ? null : instanceCache.get(qualifiedName);
        if (impl != null) {
            return (T) impl;
        }
        synchronized (this) {
            if (instanceCache == null) {
                instanceCache = new ConcurrentHashMap<>();
            }
            // Rechecks under the lock because another thread may have created the proxy between
            // the unlocked read and this point.
            if (instanceCache.containsKey(qualifiedName)) {
                return (T) instanceCache.get(qualifiedName);
            }
            impl = Proxy.newProxyInstance(
                    clazz.getClassLoader(),
                    new Class[]{clazz},
                    (proxy, method, args) -> invoke(proxy, method, args)
            );
            instanceCache.put(qualifiedName, impl);
            return (T) impl;
        }
    }

    private static final class MethodMeta<T> {
        private final List<Annotation> paramAnnotations;
        private final HttpRequest2 httpMethod;

        MethodMeta(Annotation[] methodAnnotations, Annotation[][] multiParamAnnotations) {
            // Only the first annotation of each parameter is kept, and parameters with none are
            // skipped. The list therefore lines up with argument positions only when every
            // parameter is annotated.
            paramAnnotations = new ArrayList<>(multiParamAnnotations.length);
            for (Annotation[] annotations : multiParamAnnotations) {
                if (annotations.length > 0) {
                    //当前仅支持一个
                    paramAnnotations.add(annotations[0]);
                }
            }
            // Only the first method annotation is checked, so an HttpRequest2 placed after another
            // annotation leaves httpMethod null.
            if (methodAnnotations.length > 0 && methodAnnotations[0] instanceof HttpRequest2) {
                httpMethod = (HttpRequest2) methodAnnotations[0];
            } else {
                httpMethod = null;
            }
        }

        RequestArgs<T> parseArgs(Object[] args) {
            RequestArgs<T> requestArgs = new RequestArgs<>();
            // A null args array, which Proxy passes for methods without parameters, yields an
            // empty RequestArgs.
            for (int i = 0; args != null && i < args.length; i++) {
                Object arg = args[i];
                Annotation annotation = paramAnnotations.get(i);
                if (annotation instanceof ResponseType) {
                    if (arg instanceof Type) {
                        requestArgs.type = (Type) arg;
                    }
                } else if (annotation instanceof Param) {
                    requestArgs.params.put(((Param) annotation).value(), arg);
                } else if (annotation instanceof Header) {
                    // Header-annotated arguments are collected in call order into pathParams,
                    // which invoke uses to format the URL.
                    requestArgs.pathParams.add(arg);
                } else if (annotation instanceof Body) {
                    // A Body argument is sorted by its runtime type; an object implementing
                    // several of these interfaces is stored only under the first branch that
                    // matches.
                    if (arg instanceof ResponseCallback) {
                        requestArgs.callback = (ResponseCallback<T>) arg;
                        if (requestArgs.type == null) {
                            // For example, for a callback class implementing
                            // ResponseCallback<UserInfo>, the first generic interface is that
                            // parameterized type, so UserInfo becomes the response type. A class
                            // whose first interface is not parameterized leaves type null.
                            Type[] pTypes = requestArgs.callback.getClass().getGenericInterfaces();
                            if (pTypes.length > 0 && pTypes[0] instanceof ParameterizedType) {
                                requestArgs.type = ((ParameterizedType) pTypes[0]).getActualTypeArguments()[0];//取泛型
                            }
                        }
                    } else if (arg instanceof ErrorHandler) {
                        requestArgs.errorHandler = (ErrorHandler) arg;
                    } else if (arg instanceof CacheStore) {
                        requestArgs.cacheStore = (CacheStore) arg;
                    } else if (arg instanceof CachePolicy) {
                        requestArgs.cachePolicy = (CachePolicy) arg;
                    } else if (arg instanceof ResultConverter) {
                        requestArgs.converter = (ResultConverter) arg;
                    }
                }
            }
            return requestArgs;
        }

        HttpRequest2 getHttpMethod() {
            return httpMethod;
        }
    }

    private static final class RequestArgs<T> {
        /**
         * Arguments gathered for one call; fields that are not set stay null, and both collections
         * start empty.
         */
        Type type = null;
        HashMap<String, Object> params = new HashMap<>();
        ResponseCallback<T> callback = null;
        ErrorHandler errorHandler = null;
        ResultConverter converter = null;
        CacheStore cacheStore = null;
        CachePolicy cachePolicy = null;
        ArrayList<Object> pathParams = new ArrayList<>();
    }

    public static class SimpleRequest<T> extends HttpResponse<T> {
        SimpleRequest(String url, String method, Type type,
                      HashMap<String, Object> params,
                      ResponseCallback<T> responseCallback,
                      ErrorHandler errorHandler,
                      ResultConverter resultConverter,
                      CacheStore cacheStore,
                      CachePolicy cachePolicy) {
            super(url, method, type);
            body.putAll(params);
            this.successCallback = responseCallback;
            this.failCallback = errorHandler;
            this.cancelCondition = resultConverter;
            this.workSuccessCallback = cacheStore;
            this.workFailCallback = cachePolicy;
        }
    }
}
