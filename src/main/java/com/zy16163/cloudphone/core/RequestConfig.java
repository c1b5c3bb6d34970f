/*
 * Holds mutable request settings in public fields. The constructor sets mode to 1 and the numeric
 * fields to 0.
 */
package com.zy16163.cloudphone.core;

public class RequestConfig {
    public int mode;
    public int retryCount;
    public int priority;
    public String name;
    public int timeoutSeconds;
    public int flags;

    public RequestConfig() {
        this.mode = 1;
        this.retryCount = 0;
        this.priority = 0;
        this.timeoutSeconds = 0;
        this.flags = 0;
    }

    public int getTimeout() {
        // Zero or negative timeouts fall back to 30, so both the default config and a value of -5
        // give 30.
        return this.timeoutSeconds <= 0 ? 30 : this.timeoutSeconds;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public boolean isModeOne() {
        return 1 == this.mode;
    }
}
