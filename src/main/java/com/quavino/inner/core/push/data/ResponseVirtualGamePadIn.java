/*
 * Adds no fields; the base fromJson keeps the raw JSON text in jsonString.
 */
package com.quavino.inner.core.push.data;

public class ResponseVirtualGamePadIn extends Response {
}
