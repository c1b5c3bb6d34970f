/*
 * Ties a holder to a ViewGroup through a view tag and records that group on the holder.
 */
package com.zy16163.cloudphone.core;

import android.view.ViewGroup;

public class GroupTagHolder
{
	private Runnable endAction;
	private ViewGroup host;

	public void runEndAction()
	{
		// The action runs only while this holder is still the one tagged on its group, so a
		// replaced or cleared holder does nothing.
		if (host != null && GroupTagHolder.find(host) == this && endAction != null)
			endAction.run();
	}

	public static GroupTagHolder find(ViewGroup group)
	{
		return (GroupTagHolder)group.getTag(TagKeys.groupTagHolder);
	}

	static void attach(ViewGroup group, GroupTagHolder holder)
	{
		if (holder != null)
			holder.host = group;
		group.setTag(TagKeys.groupTagHolder, holder);
	}
}
