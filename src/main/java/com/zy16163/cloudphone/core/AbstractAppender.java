/*
 * Declares an abstract logback DynamicConverter over ILoggingEvent values, adding no members of
 * its own.
 */
package com.zy16163.cloudphone.core;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.pattern.DynamicConverter;

public abstract class AbstractAppender  extends DynamicConverter<ILoggingEvent>  {


}
