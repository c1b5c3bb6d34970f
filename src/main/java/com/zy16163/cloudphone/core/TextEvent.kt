package com.zy16163.cloudphone.core

/** Text the cloud phone put on its clipboard (command 21), for the local clipboard. */
class TextEvent(val text: String?)
