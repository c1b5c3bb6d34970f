package com.zy16163.cloudphone.core

/** An input command for the phone being streamed (e.g. "13 <lng> <lat>"), posted on the app's event bus. */
class InputEvent2(val command: String)
