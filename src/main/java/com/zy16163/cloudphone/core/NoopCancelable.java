/*
 * Cancelable implementation that declares no members of its own.
 */
package com.zy16163.cloudphone.core;

public final class NoopCancelable implements Cancelable{
}
