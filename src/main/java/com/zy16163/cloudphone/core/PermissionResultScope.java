/*
 * Gives the permission listener a way to go on with or drop a pending system request once the user
 * has answered the explanation dialog.
 */
package com.zy16163.cloudphone.core;

/**
 * 申请权限前的说明弹窗由 {@link PermissionListener} 显示；用户同意后调用 proceed 发起系统申请，拒绝则调用 cancel。
 */
public interface PermissionResultScope {
    void proceed(Object value);

    void cancel(Object error);
}
