/*
 * Operations for adjusting Logback: an enabled check, setting a logger's level, and adding,
 * removing or attaching a given object.
 */
package com.zy16163.cloudphone.core;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

public interface LogbackConfigurator {
    boolean isEnabled();

    void setLevel(Logger logger, Level level);

    void addAppender(ch.qos.logback.classic.a appender);

    void removeAppender(ch.qos.logback.classic.a appender);

    void attachAppender(ch.qos.logback.classic.a appender);
}
