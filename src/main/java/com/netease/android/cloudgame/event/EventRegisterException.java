/*
 * Unchecked, carrying only a message and no cause, so registering code need not declare it.
 */
package com.netease.android.cloudgame.event;

/**
 * Thrown when an object's handlers are malformed: a handler without exactly one parameter, or two
 * handlers for one event class.
 */
public class EventRegisterException extends RuntimeException {
    public EventRegisterException(String message) {
        super(message);
    }
}
