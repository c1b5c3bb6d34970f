package com.zy16163.cloudphone.core

/**
 * 页面可调用的一个本地方法：[name] 为方法名，[handler] 收到页面传来的数据并通过 WebCallback 回复。
 */
class BridgeHandler(val name: String, val handler: (String, WebCallback) -> Unit)
