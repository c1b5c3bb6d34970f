/*
 * Contract for registering objects that hold EventSubscribe methods and posting events to them.
 * post returns the handlers' results as a list of EventResult.
 */
package com.zy16163.cloudphone.core;

import com.netease.android.cloudgame.event.EventRegisterException;
import com.netease.android.cloudgame.event.EventResult;

import java.util.List;

/**
 * A synchronous event bus: post hands the event to every registered object's method annotated
 * {@link EventSubscribe} whose parameter has the event's exact class.
 */
public interface EventBusApi {
    void register(Object target) throws EventRegisterException, IllegalThreadStateException;

    void unregister(Object target) throws IllegalThreadStateException;

    <T> List<EventResult<T>> post(T event);
}
