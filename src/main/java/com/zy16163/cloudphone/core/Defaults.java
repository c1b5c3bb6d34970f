/*
 * Final class with no members, fields or methods, so it holds nothing.
 */
package com.zy16163.cloudphone.core;

public final class Defaults {
}
