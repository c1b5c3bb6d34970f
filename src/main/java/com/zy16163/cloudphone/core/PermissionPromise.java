/*
 * Settles once through a synchronized flag: whichever of proceed or cancel runs first wins, and
 * later calls of either are ignored. Set the callbacks with success and failure before settling,
 * because a callback set afterwards is never called.
 */
package com.zy16163.cloudphone.core;

/**
 * {@link PermissionResultScope} 的实现：proceed 时调用 success 回调，cancel 时调用 failure 回调，只回调一次。
 */
public final class PermissionPromise implements PermissionResultScope {

    public interface SuccessCallback {
        Object onSuccess(Object value);
    }

    public interface FailureCallback {
        void onFailure(Object error);
    }

    private SuccessCallback successCallback;
    private FailureCallback failureCallback;
    /**
     * Guarded by the object's lock; once true, it never returns to false.
     */
    private boolean settled;

    public PermissionPromise success(SuccessCallback callback) {
        this.successCallback = callback;
        return this;
    }

    public PermissionPromise failure(FailureCallback callback) {
        this.failureCallback = callback;
        return this;
    }

    @Override
    public synchronized void proceed(Object value) {
        if (settled) return;
        settled = true;
        if (successCallback != null) successCallback.onSuccess(value);
    }

    @Override
    public synchronized void cancel(Object error) {
        if (settled) return;
        settled = true;
        if (failureCallback != null) failureCallback.onFailure(error);
    }
}
