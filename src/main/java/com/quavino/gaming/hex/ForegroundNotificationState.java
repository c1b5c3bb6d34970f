/*
 * Mutable holder for the latest foreground notification id.
 */
package com.quavino.gaming.hex;

/** Id of the SDK push service's last foreground notification; 0 before the first. */
public class ForegroundNotificationState {
    public int notificationId;
}
