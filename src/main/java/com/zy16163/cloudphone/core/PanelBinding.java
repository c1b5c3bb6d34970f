/*
 * Binds a panel layout's fourteen required child views, from an ImageView icon through an EditText
 * input and a FrameLayout footer, to public fields. Unlike the other bindings here, inflate
 * attaches the layout directly into the given parent and then binds the parent itself, so the
 * searched tree is that parent rather than a freshly inflated view. bind checks children in
 * declaration order and throws on the first missing one.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.Objects;

public final class PanelBinding {
    /**
     * Typed as plain View rather than a layout class since bind accepts whatever root it is given,
     * including the parent from inflate.
     */
    private final View rootView;

    public final ImageView icon;

    public final TextView title;

    public final TextView subtitle;

    public final LinearLayout actions;

    public final ConstraintLayout container;

    public final LinearLayout header;

    public final TextView status;

    public final ScrollView scroll;

    public final LinearLayout content;

    public final TextView message;

    public final FrameLayout overlay;

    public final TextView label;

    public final EditText input;

    public final FrameLayout footer;

    private PanelBinding(View rootView, ImageView icon, TextView title,
                         TextView subtitle, LinearLayout actions,
                         ConstraintLayout container, LinearLayout header,
                         TextView status, ScrollView scroll,
                         LinearLayout content, TextView message,
                         FrameLayout overlay, TextView label,
                         EditText input, FrameLayout footer) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.actions = actions;
        this.container = container;
        this.header = header;
        this.status = status;
        this.scroll = scroll;
        this.content = content;
        this.message = message;
        this.overlay = overlay;
        this.label = label;
        this.input = input;
        this.footer = footer;
    }

    public static PanelBinding bind(View rootView) {
        int id;
        // Each lookup stores its id before searching, so any break out of this block leaves id
        // pointing at the first child that was not found.
        missingId: {
            id = PanelIds.icon;
            // findChildViewById searches all descendants of the root except the root itself, so a
            // child with this id at any depth satisfies the check.
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = PanelIds.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = PanelIds.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = PanelIds.actions;
            LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
            if (actions == null) {
                break missingId;
            }

            id = PanelIds.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = PanelIds.header;
            LinearLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = PanelIds.status;
            TextView status = ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = PanelIds.scroll;
            ScrollView scroll = ViewBindings.findChildViewById(rootView, id);
            if (scroll == null) {
                break missingId;
            }

            id = PanelIds.content;
            LinearLayout content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = PanelIds.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = PanelIds.overlay;
            FrameLayout overlay = ViewBindings.findChildViewById(rootView, id);
            if (overlay == null) {
                break missingId;
            }

            id = PanelIds.label;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            id = PanelIds.input;
            EditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            id = PanelIds.footer;
            FrameLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            // Success requires all fourteen views to be present; none of them is optional.
            return new PanelBinding(rootView, icon, title, subtitle, actions, container, header,
                    status, scroll, content, message, overlay, label, input, footer);
        }
        // Reached only through a break; an id absent from the app's resources makes
        // getResourceName throw its own exception instead of this one.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PanelBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Fails fast with a NullPointerException naming parent, since the layout must be inflated
        // into it and the parent is then what bind searches.
        Objects.requireNonNull(parent, "parent");
        int id = ChatLayoutIds.panel;
        // The two-argument inflate attaches the inflated views to the non-null parent, so they
        // become descendants of parent.
        inflater.inflate(id, parent);
        // Binding the parent means a parent that already contains views with these ids would have
        // those earlier views bound instead of the new ones.
        return PanelBinding.bind(parent);
    }
}
