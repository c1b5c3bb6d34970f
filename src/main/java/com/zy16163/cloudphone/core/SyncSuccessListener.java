/*
 * Shared success handler that syncGroups registers with onWorkThreadSuccess. It hands the raw
 * response body to CustomizeSettingsSp.syncAllGroups, which writes the values into preferences.
 */
package com.zy16163.cloudphone.core;

import kotlin.jvm.internal.Intrinsics;

final class SyncSuccessListener implements SuccessCallback<String> {
   public final static SyncSuccessListener INSTANCE = new SyncSuccessListener();

   public final void onSuccess(String it) {
       CustomizeSettingsSp settingsSp = CustomizeSettingsSp.INSTANCE;
       Intrinsics.checkNotNullExpressionValue(it, "it");
       settingsSp.syncAllGroups(it);
   }
}
