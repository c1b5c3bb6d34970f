/*
 * Empty class with no fields or methods.
 */
package com.zy16163.cloudphone.core;

public class Placeholder
{
}
