/*
 * Binds a dialog layout to typed fields: a title, a subtitle, an edit field, a hint, an action
 * text and an inner content layout. Callers either call inflate, which inflates the layout and
 * passes the root to bind, or call bind on a view that is already inflated. bind finds each child
 * by id and builds the object only when all six are present; otherwise it throws and names the
 * first missing id.
 */
package com.zy16163.cloudphone.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

public final class DialogInputBinding {
    /**
     * Root of the bound hierarchy; bind casts the view it receives to ConstraintLayout, so a root
     * of another type fails with a ClassCastException.
     */
    private final ConstraintLayout rootView;

    public final TextView actionView;

    public final ConstraintLayout contentLayout;

    public final EditText inputField;

    public final TextView hintView;

    public final TextView subtitleView;

    public final TextView titleView;

    private DialogInputBinding(ConstraintLayout rootView, TextView titleView,
            TextView subtitleView, EditText inputField,
            TextView hintView, TextView actionView, ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.inputField = inputField;
        this.hintView = hintView;
        this.actionView = actionView;
        this.contentLayout = contentLayout;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static DialogInputBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating with false makes the inflater return the layout's own root rather than parent,
        // and attaching is then done by hand. When attachToParent is true, parent must not be
        // null.
        View root = inflater.inflate(R.layout.dialog_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogInputBinding bind(View rootView) {
        // Looks up every child view in turn and reports the first id that is missing.
        int id;
        // Each failed lookup breaks out of this block with id still holding the id that failed, so
        // the code after the block can name it. The order of the lookups decides which id is
        // reported when several are missing.
        missingId: {
            id = R.id.dialog_title;
            TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.dialog_subtitle;
            TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleView == null) {
                break missingId;
            }

            id = R.id.dialog_input;
            EditText inputField = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (inputField == null) {
                break missingId;
            }

            id = R.id.dialog_hint;
            TextView hintView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hintView == null) {
                break missingId;
            }

            id = R.id.dialog_action;
            TextView actionView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (actionView == null) {
                break missingId;
            }

            id = R.id.dialog_content;
            ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            return new DialogInputBinding((ConstraintLayout) rootView, titleView, subtitleView,
                    inputField, hintView, actionView, contentLayout);
        }
        // getResourceName turns the numeric id into its full resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
