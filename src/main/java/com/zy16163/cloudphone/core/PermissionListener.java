/*
 * The listener ends the explanation through scope, by calling proceed or cancel.
 */
package com.zy16163.cloudphone.core;

/**
 * 真正向系统申请权限之前调用一次，用来向用户说明用途。
 */
public interface PermissionListener {
    void requestPermission(PermissionResultScope scope);
}
