/*
 * View binding whose root must be a RoundCornerLinearLayout. bind finds the required content child
 * and wraps it in a SettingItemBinding, and it throws if that child is absent.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.View;

import com.zy16163.cloudphone.commonui.view.RoundCornerLinearLayout;

public final class RoundCornerLinearBinding {
	private final RoundCornerLinearLayout rootView;

	public final SettingItemBinding contentBinding;

	private RoundCornerLinearBinding(RoundCornerLinearLayout rootView,
									 SettingItemBinding contentBinding) {
		this.rootView = rootView;
		this.contentBinding = contentBinding;
	}

	public static RoundCornerLinearBinding bind(View rootView) {
		int id;
		missingId:
		{
			id = ResourceIds2.content;
			View contentBinding = ViewBindings.findChildViewById(rootView, id);
			if (contentBinding == null) {
				// Leaving the labeled block skips the return and reaches the error path with id
				// still set.
				break missingId;
			}
			SettingItemBinding settingItemBinding = SettingItemBinding.bind(contentBinding);
			return new RoundCornerLinearBinding((RoundCornerLinearLayout) rootView, settingItemBinding);
		}

		// Turns the numeric ID into its resource name for a readable error message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
