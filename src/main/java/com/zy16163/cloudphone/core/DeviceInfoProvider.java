/*
 * Builds a map of app channel, device identifiers, OS name and OS version on the first call, then
 * returns that same cached map on every later call.
 */
package com.zy16163.cloudphone.core;

import android.app.Application;
import android.os.Build;

import com.zy16163.cloudphone.utils.ApkChannelUtil;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoProvider
{
	/**
	 * 获取设备信息
	 */
	public static Map<String, Object> getDeviceInfo()
	{
		// Once the map exists it is reused, so values read at the first call are kept.
		if (cache != null)
			return cache;
		Application app = MainThreadDispatcher.INSTANCE.getApplication();
		cache = new HashMap<>();
		cache.put("app_channel", ApkChannelUtil.getCurrentChannel());
		cache.put("udid", DeviceInfo2.getAndroidId(app));
		cache.put("imei", DeviceInfo2.getImei(app));
		cache.put("oaid", DeviceInfo2.getOaid());
		cache.put("msa_oaid", DeviceInfo2.getMsaOaid());
		cache.put("os_name", "android");
		cache.put("os_ver", Build.VERSION.RELEASE);
		return cache;
	}

	private static Map<String, Object> cache;
}
