/*
 * Holds the ticket and queue handlers of a launch; volatile lets another thread that stops the
 * launch see the latest values.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.core.launcherv2.handler.QueueHandler;
import com.quavino.gaming.core.launcherv2.handler.TicketHandler;

/** Keeps the launch's waiting steps so the launch can stop them. */
public class HandlerHolder {
    public volatile TicketHandler ticketHandler;
    public volatile QueueHandler queueHandler;
}
