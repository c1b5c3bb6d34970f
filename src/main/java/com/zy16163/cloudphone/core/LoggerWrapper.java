/*
 * Holds one object given at construction and returns it from both getLogger and findLogger; the
 * field is only assigned in the constructor.
 */
package com.zy16163.cloudphone.core;

public class LoggerWrapper implements LoggerProvider {
    private ch.qos.logback.classic.a logger;
    @Override
    public ch.qos.logback.classic.a getLogger() {
        return this.findLogger();
    }
    public ch.qos.logback.classic.a findLogger() {
        return this.logger;
    }
    public LoggerWrapper(ch.qos.logback.classic.a logger) {
        this.logger = logger;
    }
}
