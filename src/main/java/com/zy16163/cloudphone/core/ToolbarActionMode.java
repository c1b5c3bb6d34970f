/*
 * Implements an action mode on top of an ActionBarContextView. Title, subtitle and custom view
 * live on that view, while the MenuBuilder it owns reports item clicks and mode changes back to
 * this class. Menu and lifecycle decisions go to the callback. The callback prepares the menu on
 * each invalidate and hears about destruction at most once.
 */
package com.zy16163.cloudphone.core;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ToolbarActionMode extends BaseActionMode implements MenuBuilder.Callback{
    private boolean finished;
    private final Context context;
    private final MenuBuilder menu;
    private final BaseActionMode.Callback callback;
    private final ActionBarContextView contextView;
    /**
     * Held weakly so the mode does not keep a removed custom view alive. Once the view is
     * collected, getCustomView returns null.
     */
    private WeakReference<View> customViewRef;
    private boolean titleOptional;

    public ToolbarActionMode(Context context,ActionBarContextView contextView, BaseActionMode.Callback callback, boolean isFloating) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        // Items default to showing as actions when there is room.
        this.menu = new MenuBuilder(contextView.getContext()).setDefaultShowAsAction(
                MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Registering this as the menu callback sends item clicks to onMenuItemSelected and mode
        // changes to onMenuModeChange.
        menu.setCallback(this);
        titleOptional = isFloating;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        invalidate();
        contextView.l();
    }

    @Override
    public void finish() {
        // The flag lets repeated finish calls notify the callback only once. Nothing resets it, so
        // a finished mode stays finished.
        if (finished) return;
        finished = true;
        callback.onDestroy(this);
    }

    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void setTitleOptional(boolean titleOptional) {
        super.setTitleOptional(titleOptional);
        // The flag goes both to the base class and to the context view.
        contextView.setTitleOptional(titleOptional);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // The callback's return value tells the menu whether the click was handled.
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public View getCustomView() {
        return customViewRef!=null?customViewRef.get():null;
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // Each call builds a new inflater on the context view's context.
        return new ToolbarMenuInflater(contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public void invalidate() {
        callback.onPrepare(this,menu);
    }

    @Override
    public boolean isTitleOptional() {
        return contextView.j();
    }

    @Override
    public void setSubtitle(int resId) {
        // The resource id is resolved with the constructor's context, then passed to the
        // CharSequence overload.
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        // Resolved the same way as setSubtitle(int), then passed to the CharSequence overload.
        setTitle(context.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }
}
