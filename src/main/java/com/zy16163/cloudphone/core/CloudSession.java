/*
 * Session contract that can reload itself and expose its navigator and scheduler.
 */
package com.zy16163.cloudphone.core;

public interface CloudSession extends BaseApi {
    CloudSession reload();

    Navigator getNavigator();

    Scheduler2 getScheduler();
}
