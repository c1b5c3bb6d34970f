/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.zy16163.cloudphone.core;

public class EmptyHolder {}
