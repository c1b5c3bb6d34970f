/*
 * A single call carries the whole request: the permission name, an optional explanation step, the
 * result handler and the activity to ask from.
 */
package com.zy16163.cloudphone.core;

import android.app.Activity;

/**
 * 申请运行时权限（插件 "permission"，实现为 {@link PermissionPlugin}）：已有权限时直接回调；
 * 否则先由 listener 向用户说明（可为 null），同意后向系统申请，结束时回调 handler。
 */
public interface Permission {
    void request(String permission, PermissionListener listener, PermissionRequestHandler handler, Activity activity);
}
