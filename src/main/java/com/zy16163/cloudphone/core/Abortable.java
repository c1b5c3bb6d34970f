/*
 * A launch step: handle runs it against the launcher cache and open task, and abort stops it while
 * handle waits.
 */
package com.zy16163.cloudphone.core;

import com.quavino.gaming.core.launcherv2.LauncherCache;
import com.quavino.gaming.core.launcherv2.OpenTask;

/** A launch step that waits on the server and can be stopped while it waits. */
public interface Abortable {
    HandlerResult handle(LauncherCache cache, OpenTask task);

    void abort();
}
