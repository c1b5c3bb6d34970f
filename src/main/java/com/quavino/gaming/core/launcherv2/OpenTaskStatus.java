/*
 * Stages that a launch task reports through TaskProcess.onStatusChange, with FAIL and SUCCESS as
 * the outcomes the handlers set.
 */
package com.quavino.gaming.core.launcherv2;

public enum OpenTaskStatus {
    INIT,
    PENDING,
    BANDWIDTH_DETECTING,
    LATENCY_DETECTING,
    PENDING_TICKET,
    CLOUD_PC_STARTUP,
    QUEUING,
    FAIL,
    SUCCESS
}
