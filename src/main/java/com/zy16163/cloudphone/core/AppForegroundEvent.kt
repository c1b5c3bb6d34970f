package com.zy16163.cloudphone.core

/**
 * 应用在后台停留超过一分钟后回到前台时发出。
 */
class AppForegroundEvent
