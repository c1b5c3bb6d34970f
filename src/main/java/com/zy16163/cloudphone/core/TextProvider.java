/*
 * Supplies text on demand as a CharSequence, so implementers may return plain or styled text.
 */
package com.zy16163.cloudphone.core;

public interface TextProvider {
    CharSequence getText();
}
