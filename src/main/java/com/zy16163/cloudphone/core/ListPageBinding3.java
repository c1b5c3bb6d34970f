/*
 * Gives typed access to the eight child views of the list page layout (LayoutIds3.LIST_PAGE). Both
 * inflate paths create the layout unattached, add it to the parent themselves if asked, and pass
 * the root to bind. bind resolves each child by its WidgetIds constant in a fixed order. It either
 * returns a fully populated binding or throws naming the first child it could not find.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class ListPageBinding3 {
    public final TextView titleText;

    public final TextView subtitleText;

    public final Button actionButton;

    public final ImageView iconImage;

    public final ConstraintLayout contentLayout;

    public final TextView leftText;

    public final TextView rightText;

    public final RecyclerView listView;

    /**
     * The view passed to bind, kept private and reachable only through getRoot.
     */
    private final ConstraintLayout rootLayout;

    /**
     * Private, so instances come only from bind after every child has been found.
     */
    private ListPageBinding3(ConstraintLayout rootLayout, TextView titleText,
            TextView subtitleText, Button actionButton,
            ImageView iconImage, ConstraintLayout contentLayout,
            TextView leftText, TextView rightText,
            RecyclerView listView) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionButton = actionButton;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
        this.leftText = leftText;
        this.rightText = rightText;
        this.listView = listView;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    /**
     * With no parent, the root gets no parent layout params and is never attached.
     */
    public static ListPageBinding3 inflate(LayoutInflater inflater) {
        return inflateWithParent(inflater, null, false);
    }

    public static ListPageBinding3 inflateWithParent(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attaching is done by addView rather than by the inflater, because an attached inflate
        // returns the parent instead of the layout root that bind expects; a true flag with a null
        // parent fails at addView.
        View root = inflater.inflate(LayoutIds3.LIST_PAGE, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListPageBinding3 bind(View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still set to that child's ID; only a
        // complete set of views returns from inside it.
        missingViewException:
            {
            // The lookup order matters only for errors: when several children are missing, the
            // first in this sequence is reported.
            id = WidgetIds.TITLE_TEXT;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingViewException;
            }

            id = WidgetIds.SUBTITLE_TEXT;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingViewException;
            }

            id = WidgetIds.ACTION_BUTTON;
            Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingViewException;
            }

            id = WidgetIds.ICON_IMAGE;
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingViewException;
            }

            id = WidgetIds.CONTENT_LAYOUT;
            ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingViewException;
            }

            id = WidgetIds.LEFT_TEXT;
            TextView leftText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (leftText == null) {
                break missingViewException;
            }

            id = WidgetIds.RIGHT_TEXT;
            TextView rightText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (rightText == null) {
                break missingViewException;
            }

            id = WidgetIds.LIST_VIEW;
            RecyclerView listView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingViewException;
            }

            // The cast throws ClassCastException if the layout root is not a ConstraintLayout, as
            // do the child casts above for views of the wrong type.
            return new ListPageBinding3((ConstraintLayout) rootView, titleText, subtitleText,
                    actionButton, iconImage, contentLayout, leftText, rightText, listView);
        }
        // Reached only after a break; the resource name makes the missing view identifiable in the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
