package com.zy16163.cloudphone.core

/** Opens the virtual-location picker over the stream. */
class PlayLocationEvent
