/*
 * Binds a ConstraintLayout page item to five required children: title, subtitle and time TextViews
 * plus divider and badge Views. inflate creates the layout from ItemLayoutIds.pageItem and passes
 * it to bind, which looks each child up in order and throws on the first one not found.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PageItemBinding {
    private final ConstraintLayout rootView;

    public final TextView titleView;

    public final TextView subtitleView;

    public final TextView timeView;

    public final View divider;

    public final View badge;

    private PageItemBinding(ConstraintLayout rootView, TextView titleView,
                            TextView subtitleView, TextView timeView,
                            View divider, View badge) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.timeView = timeView;
        this.divider = divider;
        this.badge = badge;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static PageItemBinding bind(View rootView) {
        int id;
        // The lookups run title, subtitle, time, divider, badge; id tracks the current one so the
        // break leaves the missing view's id for the error message.
        missingId: {
            id = ViewIds.title;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = ViewIds.subtitle;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = ViewIds.time;
            TextView timeView = ViewBindings.findChildViewById(rootView, id);
            if (timeView == null) {
                break missingId;
            }

            id = ViewIds.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = ViewIds.badge;
            View badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            // The root passed to bind must itself be a ConstraintLayout, otherwise this cast
            // throws ClassCastException even when all children were found.
            return new PageItemBinding((ConstraintLayout) rootView, titleView, subtitleView, timeView,
                    divider, badge);
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message
        // names the view in readable form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PageItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                          boolean attachToParent) {
        // The parent is used only for layout params here; attaching happens below and needs a
        // non-null parent.
        View root = inflater.inflate(ItemLayoutIds.pageItem, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return PageItemBinding.bind(root);
    }
}
