package com.zy16163.cloudphone.core

/** 所选设备已到期，购买或续费页随之关闭。 */
class DevicesExpiredEvent
