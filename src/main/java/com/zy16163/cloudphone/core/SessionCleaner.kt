/*
 * Tracks activities through lifecycle callbacks to close them all, find the top or previous one,
 * and report foreground state. Two collections are kept: activities holds instances in creation
 * order until they are destroyed, while activityHashes holds hash codes of activities resumed and
 * not yet stopped. foreground turns true on the first create into an empty set or the first resume
 * into an empty hash set. It turns false once the hash set empties on stop or destroy, and each
 * change posts an APP_FOREGROUND or APP_BACKGROUND LifecycleEvent on the default EventBus.
 */
package com.zy16163.cloudphone.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zy16163.cloudphone.lifecycle.LifecycleEvent
import org.greenrobot.eventbus.EventBus

/**
 * 记录所有页面并可全部关闭, 同时记录应用是不是前后台
 */
object SessionCleaner : Application.ActivityLifecycleCallbacks {
    private const val TAG = "ActivityLifecycle"

    @Volatile
    private var foreground: Boolean = false

    /**
     * Whether this set is empty decides background state; a hash is added on resume and removed on
     * stop or destroy.
     */
    private val activityHashes: HashSet<Int> = HashSet()

    // List of all activities
    private val activities: LinkedHashSet<Activity> = LinkedHashSet()


    fun finishAll() {
        Logger2.log(TAG, "clear ${activities.size} activity")
        // Entries leave the set only in onActivityDestroyed, not here. Passing 0, 0 to
        // overridePendingTransition right after finish turns off the exit animation.
        activities.forEach {
            it.finish()
            it.overridePendingTransition(0, 0)
        }
    }

    fun getTopAliveActivity(): Activity? {
        // Keeps the last alive entry in creation order, so it yields the newest activity that is
        // neither finishing nor destroyed, or null if there is none.
        return activities.fold<Activity, Activity?>(null) { acc, activity ->
            if (activity.isAlive) activity else acc
        }
    }

    val Activity?.isAlive: Boolean get() = this != null && !isFinishing && !isDestroyed

    fun getPreviousActivity(current: Activity?): Activity? {
        if (current == null) return null
        // The lambda returns from the whole function at the match, giving the entry just before
        // it. For A, B, C and current C it gives B; for A, or for an untracked activity, it gives
        // null.
        activities.foldIndexed<Activity, Activity?>(null) { index, acc, activity ->
            //返回没有遇到current之前的值
            if (current == activity) return acc
            activity
        }
        return null
    }

    fun getFirstActivity(): Activity? {
        return activities.firstOrNull()
    }

    fun isTopActivity(className: String): Boolean {
        if (activities.isEmpty()) {
            return false
        }
        // Compares against the last entry, the most recently created activity still tracked.
        return activities.last().componentName.className.equalsNonEmpty(className)
    }

    fun isForeground(): Boolean {
        return foreground
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger2.log(
            TAG,
            "${activity.componentName} activity created"
        )
        val wasEmpty = activities.isEmpty()
        activities.add(activity)
        // Here only the first activity created into an empty set can mark the app foreground;
        // onActivityResumed covers the return from background.
        if (!isForeground() && wasEmpty) {
            foreground = true
            EventBus.getDefault().post(LifecycleEvent(LifecycleEvent.EventType.APP_FOREGROUND).apply {
                component = activity.componentName
            })
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        Logger2.log(
            TAG,
            "${activity.componentName} activity resumed"
        )

        if (!isForeground() && activityHashes.isEmpty()) {
            foreground = true
            EventBus.getDefault().post(LifecycleEvent(LifecycleEvent.EventType.APP_FOREGROUND).apply {
                component = activity.componentName
            })
        }
        activityHashes.add(activity.hashCode())
    }

    override fun onActivityPaused(activity: Activity) {
        Logger2.log(
            TAG,
            "${activity.componentName} activity paused"
        )
    }

    override fun onActivityStopped(activity: Activity) {
        Logger2.log(
            TAG,
            "${activity.componentName} activity stopped"
        )

        activityHashes.remove(activity.hashCode())

        if (isForeground() && activityHashes.isEmpty()) {
            foreground = false
            EventBus.getDefault().post(LifecycleEvent(LifecycleEvent.EventType.APP_BACKGROUND).apply {
                component = activity.componentName
            })
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger2.log(
            TAG,
            "${activity.componentName} activity destroyed"
        )

        activities.remove(activity)

        activityHashes.remove(activity.hashCode())
        if (isForeground() && activityHashes.isEmpty()) {
            foreground = false
            EventBus.getDefault().post(LifecycleEvent(LifecycleEvent.EventType.APP_BACKGROUND).apply {
                component = activity.componentName
            })
        }
    }
}
