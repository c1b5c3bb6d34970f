/*
 * Holds one subscriber call made by a post: the event, the subscriber, its annotation key and the
 * value its method returned.
 */
package com.netease.android.cloudgame.event;

public final class EventResult<T> {

    public final T value;

    public final Object subscriber;

    public final String key;

    public final Object result;

    EventResult(T value, Object subscriber, String key, Object result) {
        this.value = value;
        this.subscriber = subscriber;
        this.key = key;
        this.result = result;
    }
}
