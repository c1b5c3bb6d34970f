/*
 * Holds an open task with its next and fallback steps; reset drops all three references so the
 * object can be reused.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.core.launcherv2.OpenTask;

public class OpenTaskState implements ResettableStep {
    public OpenTask task;
    public ResettableStep nextStep;
    public ResettableStep fallbackStep;
    public void reset() {
        this.task=null;
        this.nextStep=null;
        this.fallbackStep=null;
    }
}
