/*
 * Tracks the activities of the current payment flow and the pay task that runs it. Activities
 * register and unregister through BaseActivity, held weakly. Starting a new task, or firing
 * exitCallback, finishes every tracked activity and ends the previous task before the next one is
 * stored.
 */
package com.netease.nepaggregate.sdk;

import android.app.Activity;

import com.netease.nepaggregate.sdk.open.NEPAggregatePay;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayCallback;
import com.netease.nepaggregate.sdk.open.NEPAggregatePayResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NEPAggregatePayContext {

    /**
     * Weak references keep the registry from holding activities alive; entries whose activity is
     * gone stay until finishActivities clears the list.
     */
    private List<WeakReference<Activity>> activities = new ArrayList<>();
    private static NEPAggregatePayContext instance;
    public NEPAggregatePay curPayTask;

    private NEPAggregatePayContext() {

    }

    public static NEPAggregatePayContext getInstance() {
        //两次判空提高性能
        if (instance == null) {
            //同步锁
            synchronized (NEPAggregatePayContext.class) {
                if (instance == null) {
                    //创建对象
                    instance = new NEPAggregatePayContext();
                }
            }
        }
        return instance;
    }

    /**
     * 结束所有当前支付流程页面即finish所有activities中的activity
     */
    public void finishActivities() {
        // Iterating over a copy keeps the loop steady if removeCloseable changes the list, and
        // going backwards finishes the newest page first.
        WeakReference<Activity>[] refs = activities.toArray(new WeakReference[0]);
        Activity activity;
        for (int i = refs.length - 1; i >= 0; i--) {
            activity = refs[i].get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public void removeCloseable(Activity c) {
        if (c == null) {
            return;
        }
        // Searches from the end and removes only the newest entry for that activity.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity act = activities.get(i).get();
            if (act != null && act == c) {
                activities.remove(i);
                break;
            }
        }
    }

    /**
     * Closes all flow pages, passes the result to the current task's exit and forgets the task.
     */
    public NEPAggregatePayCallback exitCallback = new NEPAggregatePayCallback() {
        @Override
        public void onResult(NEPAggregatePayResult result) {
            finishActivities();
            if (curPayTask != null) {
                curPayTask.exit(result);
            }
            curPayTask = null;
        }
    };

    public void setCurPayTask(NEPAggregatePay pay) {
        //结束上笔支付流程，将之前界面全部关闭
        exitCallback.onResult(null);
        this.curPayTask = pay;
    }

    public void addCloseable(Activity c) {
        if (c == null) {
            return;
        }
        // The same activity can be added more than once, since nothing checks for duplicates.
        activities.add(new WeakReference<>(c));
    }

}
