package com.zy16163.cloudphone.core;

/**
 * Single-method interface returning a string property for a string key.
 */
public interface PropertyLookup {
    String getProperty(String key);
}
