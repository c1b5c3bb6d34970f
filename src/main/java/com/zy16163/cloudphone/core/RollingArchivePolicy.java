package com.zy16163.cloudphone.core;

import ch.qos.logback.core.rolling.RolloverFailure;
import ch.qos.logback.core.rolling.helper.CompressionMode;

/**
 * 滚动归档策略
 */
public interface RollingArchivePolicy extends ch.qos.logback.core.spi.LifeCycle
{
	/**
	 * 获得历史文件名的模式
	 */
	String getFileNamePattern();

	/**
	 * 执行归档操作
	 */
	void rollover() throws RolloverFailure;

	/**
	 * 返回压缩模式。
	 */
	CompressionMode getCompressionMode();
}
