package com.zy16163.cloudphone.core

/** 本机新建、删除或调整了分组，分组页随之刷新。 */
class LocalGroupChangedEvent
