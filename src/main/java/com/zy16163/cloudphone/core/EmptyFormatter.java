package com.zy16163.cloudphone.core;

/**
 * Formats every event to an empty string, whatever the event holds.
 */
public class EmptyFormatter extends AbstractAppender{
    @Override
    public String format(LogEvent event) {
        return "";
    }
}
