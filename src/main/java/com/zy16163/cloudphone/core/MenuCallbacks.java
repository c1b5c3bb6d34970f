/*
 * Declares callbacks for creating, preparing and closing a menu, and for a selected item.
 */
package com.zy16163.cloudphone.core;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface MenuCallbacks
{
	void onCreateMenu(Menu menu, MenuInflater inflater);
	void onPrepareMenu(Menu menu);
	void onMenuClosed(Menu menu);
	boolean onMenuItemSelected(MenuItem item);
}
