/*
 * Declares how event subscribers are registered and unregistered, and a lookup that returns a list
 * of EventResult values typed by a given event instance.
 */
package com.zy16163.cloudphone.core;

import com.netease.android.cloudgame.event.EventRegisterException;
import com.netease.android.cloudgame.event.EventResult;

import java.util.List;

public interface EventRegistry {
	/**
	 * 注册事件订阅者
	 *
	 * @param subscriber 即将被注册的订阅者实例
	 */
	void register(Object subscriber) throws EventRegisterException, IllegalThreadStateException;


	/**
	 * 反注册事件订阅者
	 * @param subscriber 已被注册的订阅者实例
	 */
	void unregister(Object subscriber);

	<T> List<EventResult<T>> findSubscribers(T eventInstance);
}
