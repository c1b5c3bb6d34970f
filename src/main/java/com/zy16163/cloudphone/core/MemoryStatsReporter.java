/*
 * On each state event, takes a snapshot of the current time and of the Java and native heap bytes
 * in use, and adds it to that event; closing does nothing.
 */
package com.zy16163.cloudphone.core;

import android.os.Debug;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public class MemoryStatsReporter implements StateListener
{
	@Override
	public void onEvent(StateEvent event)
	{
		long timestamp = System.currentTimeMillis();
		// Bytes in use are total minus free, so 64 MB total with 24 MB free gives 40 MB.
		long javaHeap = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		long nativeHeap = Debug.getNativeHeapSize() - Debug.getNativeHeapFreeSize();
		MemorySnapshot context = new MemorySnapshot(timestamp, javaHeap, nativeHeap);
		event.addSnapshot(context);
	}

	@Override
	public void onClose()
	{

	}
}
