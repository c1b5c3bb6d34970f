/*
 * Shared failure handler for the group settings request in CustomizeSettingsSp.syncGroups. It only
 * logs the code and message, so stored settings stay as they were.
 */
package com.zy16163.cloudphone.core;

import org.json.JSONObject;

final class SyncFailListener implements ResponseListener {
    public final static SyncFailListener INSTANCE = new SyncFailListener();
    
    public final void onResponse(int code, String errMsg, JSONObject headers) {
        Logger2.e("CustomizeSettingsSp", "syncAllGroups failure,code " + code + ", msg " + errMsg);
    }
}
