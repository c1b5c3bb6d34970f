package com.zy16163.cloudphone.core

/** The gateway socket of a session has opened. */
class StartupEvent
