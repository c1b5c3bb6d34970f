/*
 * Ties a launch's task to the ticket and queue handlers inherited from HandlerHolder so abort can
 * cancel them all. finish marks the end and drops the handlers.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.core.launcherv2.OpenTask;
import com.quavino.gaming.core.launcherv2.handler.QueueHandler;
import com.quavino.gaming.core.launcherv2.handler.TicketHandler;

/** One launch in progress: its task and its waiting steps; stopping it stops them. */
public class LaunchStream extends HandlerHolder implements LaunchHandle {
    public OpenTask task;
    /**
     * Volatile so an abort on another thread sees a finish.
     */
    private volatile boolean finished;

    @Override
    public void abort() {
        if (finished) return;
        if (task != null) task.req.abort = true;
        // Each handler is read once into a local, so a finish nulling the field meanwhile cannot
        // turn the call into a null dereference.
        TicketHandler ticket = ticketHandler;
        if (ticket != null) ticket.abort();
        QueueHandler queue = queueHandler;
        if (queue != null) queue.abort();
    }

    /** The chain has ended; later aborts do nothing. */
    public void finish() {
        finished = true;
        ticketHandler = null;
        queueHandler = null;
    }
}
