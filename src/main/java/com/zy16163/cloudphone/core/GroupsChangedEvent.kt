package com.zy16163.cloudphone.core

/** 缓存的设备分组有变化。 */
class GroupsChangedEvent
