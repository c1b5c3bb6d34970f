/*
 * Turns every logging event into an empty string, adding nothing to output.
 */
package com.zy16163.cloudphone.core;

import ch.qos.logback.classic.spi.ILoggingEvent;

public class EmptyFormatter extends AbstractAppender{
    @Override
    public String convert(ILoggingEvent event) {
        return "";
    }
}
