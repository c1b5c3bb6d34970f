/*
 * Holds back DeferredTask actions that arrive through the global EventBus while queueing is on,
 * and runs them in arrival order once setQueueing(false) is called. Queueing starts on, so tasks
 * that arrive after register() wait for the first setQueueing(false). LoadingEvent only carries a
 * loading flag.
 */
package com.quavino.gaming.hex;

import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.core.EventSubscribe;

import java.util.ArrayList;
import java.util.List;

public class LoadingGate {
    private List<DeferredTask> pendingTasks;
    private boolean queueing = true;

    public static final class DeferredTask {
        Runnable action;

        public DeferredTask(Runnable runnable) {
            this.action = runnable;
        }
    }

    public static final class LoadingEvent {
        public final boolean loading;

        public LoadingEvent(boolean z) {
            this.loading = z;
        }
    }

    /**
     * Runs each queued action on the calling thread, then clears the list; it does nothing while
     * queueing or when no tasks are waiting.
     */
    private void flushPending() {
        List<DeferredTask> list;
        if (this.queueing || (list = this.pendingTasks) == null || list.isEmpty()) {
            return;
        }
        for (DeferredTask deferredTask : this.pendingTasks) {
            deferredTask.action.run();
        }
        this.pendingTasks.clear();
    }

    public void register() {
        EventBus.global.register(this);
    }

    /**
     * Turning queueing off flushes the queue at once; turning it on affects only tasks that arrive
     * later.
     */
    public void setQueueing(boolean z) {
        this.queueing = z;
        flushPending();
    }

    public void unregister() {
        EventBus.global.unregister(this);
    }

    @EventSubscribe("on_loading_status_change")
    void onLoadingStatusChange(DeferredTask deferredTask) {
        if (this.queueing) {
            if (this.pendingTasks == null) {
                this.pendingTasks = new ArrayList<>();
            }
            this.pendingTasks.add(deferredTask);
            return;
        }
        deferredTask.action.run();
    }
}
