/*
 * Cursor adapter that inflates one layout resource for both normal rows and drop-down rows,
 * leaving subclasses to bind cursor data into the inflated views.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class LayoutCursorAdapter extends CursorAdapter {
	private int layoutId;// 正常布局ID
	private int dropDownLayoutId;// 下拉布局ID
	private LayoutInflater inflater;

	/**
	 * 此构造方法已废弃
	 */
	@Deprecated
	public LayoutCursorAdapter(Context context, int layout, Cursor c,
							   boolean autoRequery) {
		super(context, c, autoRequery);

		this.layoutId = layout;
		// Drop-down rows reuse the same layout that was passed in for normal rows.
		this.dropDownLayoutId = layout;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Passing false returns the view unattached, while parent still supplies its layout
		// params.
		return inflater.inflate(layoutId, parent, false);
	}

	@Override
	public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(dropDownLayoutId, parent, false);
	}

}
