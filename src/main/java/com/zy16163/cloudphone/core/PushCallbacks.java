package com.zy16163.cloudphone.core;

/** The push requests waiting for their result; the global push of this app sends none. */
public final class PushCallbacks {
}
