/*
 * Adds no fields and serves both gamepad-out op names; the base fromJson keeps the raw JSON text.
 */
package com.quavino.inner.core.push.data;

public class ResponseVirtualGamePadOut extends Response {
}
