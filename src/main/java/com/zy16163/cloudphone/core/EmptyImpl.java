/*
 * Implements Contract without declaring any members of its own.
 */
package com.zy16163.cloudphone.core;

public final class EmptyImpl implements Contract {
}
