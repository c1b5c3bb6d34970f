/*
 * A synchronous event bus confined to one thread. Register scans the target's class chain for
 * annotated one-argument methods and caches one method per event type. Post then calls each
 * matching subscriber directly on the caller's thread and collects every return value into
 * EventResult entries. The method and annotation caches are static, so all bus instances share
 * them, while each bus has its own subscriber list. Post works on a copy of that list, so handlers
 * that register or unregister during delivery do not disturb the running loop.
 */
package com.netease.android.cloudgame.event;

import com.zy16163.cloudphone.core.EventBusApi;
import com.zy16163.cloudphone.core.EventSubscribe;
import com.zy16163.cloudphone.core.Logger2;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 主线程内的同步消息总线协议
 */
final class ThreadBoundEventBus implements EventBusApi {

    private final String tag;

    private final List<Object> subscribers = new ArrayList<>();

    /**
     * Keyed by the concrete class and never cleared, so later registrations of the same class skip
     * the scan.
     */
    private static final HashMap<Class, Map<Class, Method>> methodCache = new HashMap<>();

    private static final HashMap<Method, EventSubscribe> annotationCache = new HashMap<>();

    /**
     * While true, register and post do nothing and post returns an empty list.
     */
    private boolean disposed;

    private final long threadId;

    ThreadBoundEventBus(String tag, long threadId) {
        this.tag = tag;
        this.threadId = threadId;
    }

    /**
     * Walks from c up to, but not including, Object, mapping each annotated method's parameter
     * type to that method. Two annotated methods with the same parameter type anywhere in the
     * chain throw. For example, if subclass B overrides A's annotated handler(Foo) and also
     * carries the annotation, scanning B fails.
     */
    private static void scanSubscribers(Class c) throws EventRegisterException {

        if (methodCache.containsKey(c)) {
            return;
        }

        Map<Class, Method> events = new HashMap<>();

        Class c1 = c;

        while (c1 != Object.class) {

            // Guards a chain that ends in null rather than Object; in that case nothing is cached
            // for c.
            if (c1 == null) {
                return;
            }

            Method[] methods = c1.getDeclaredMethods();
            for (Method m : methods) {

                if (m.isAnnotationPresent(EventSubscribe.class)) {
                    Class<?>[] types = m.getParameterTypes();
                    if (types.length != 1) {
                        throw new EventRegisterException("Observer function should contain one argument");
                    }
                    if (events.containsKey(types[0])) {
                        throw new EventRegisterException(
                                "Event type " + types[0].getSimpleName() + " has already been setDelegate!");
                    }
                    events.put(types[0], m);
                    annotationCache.put(m, m.getAnnotation(EventSubscribe.class));
                }
            }
            c1 = c1.getSuperclass();
        }

        // Cached even when empty, so classes without handlers are not rescanned.
        methodCache.put(c, events);
    }

    @Override
    public void register(Object target) throws EventRegisterException, IllegalThreadStateException {

        if (disposed) {
            return;
        }

        if (Thread.currentThread().getId() != threadId) {
            throw  new IllegalThreadStateException("setDelegate was called in wrong thread");
        }

        // A duplicate registration is ignored; contains uses equals, so an equal but distinct
        // object also counts as registered.
        if (subscribers.contains(target)) {
            return;
        }

        // Scanning happens before the add, so a class that fails the checks throws and is never
        // added.
        scanSubscribers(target.getClass());
        subscribers.add(target);
    }

    @Override
    public void unregister(Object target) throws IllegalThreadStateException {
        if (Thread.currentThread().getId() != threadId) {
            throw  new IllegalThreadStateException("unregister was called in wrong thread");
        }
        subscribers.remove(target);
    }

    @Override
    public <T> List<EventResult<T>> post(T t) {

        if(Thread.currentThread().getId() != threadId){
            throw  new IllegalThreadStateException("post was called in wrong thread");
        }

        if(disposed){
            return new ArrayList<>();
        }

        Class<?> cls = t.getClass();

        long time = System.nanoTime();

        if (EventBus.debug) {
            Logger2.info(tag, String.format(Locale.US, ">>>post[%s][%d][event]%s", cls.getSimpleName(), time, t));
        }

        // Iterating a copy avoids a ConcurrentModificationException and keeps this event's
        // receivers fixed, even if a handler registers or unregisters during delivery.
        List<Object> subscribers = (List<Object>) ((ArrayList<Object>) this.subscribers).clone();

        List<EventResult<T>> results = new ArrayList<>();

        for (Object subscriber : subscribers) {

            Class<?> subscriberClass = subscriber.getClass();

            // Lookup uses the exact runtime classes, so a handler for a supertype is not called
            // for a subtype event.
            Map<Class, Method> events = methodCache.get(subscriberClass);

            if (events == null || !events.containsKey(cls)) {
                continue;
            }

            Method method;

            method = events.get(cls);

            if (method == null) {
                continue;
            }

            try {

                EventSubscribe eventSubscribe = annotationCache.get(method);

                if (eventSubscribe != null) {
                    String msg = String.format(Locale.US, "<<<observer[%s@%s][%d][subscriber]%s",
                            cls.getSimpleName(), subscriberClass.getSimpleName(), time, eventSubscribe.value());
                    if (EventBus.debug) {
                        Logger2.info(tag, msg);
                    }
                }

                // Lets private and package-private handlers be invoked.
                method.setAccessible(true);

                if (eventSubscribe != null) {
                    // A void handler yields null as the result value.
                    EventResult<T> result = new EventResult<>(t, subscriber, eventSubscribe.key(), method.invoke(subscriber, t));
                    results.add(result);
                }
            } catch (Throwable throwable) {
                // A failing handler is logged and the loop moves on to the next subscriber. With
                // debug on, the error is rethrown instead, and later subscribers are skipped.
                Logger2.error(tag, throwable);
                if (EventBus.debug) {
                    throw new IllegalStateException(throwable);
                }
            }
        }

        return results;
    }
}
