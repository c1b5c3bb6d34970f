/*
 * Receives the requester itself, so the handler reads isGranted() from it.
 */
package com.zy16163.cloudphone.core;

/**
 * 权限申请结束：{@link PermissionRequester2#isGranted()} 为结果。
 */
public interface PermissionRequestHandler {
    void onPermissionResult(PermissionRequester2 requester);
}
