/*
 * Holds typed references to the nine child views of the detail panel layout and to its
 * ConstraintLayout root. inflate builds the view tree from the layout and passes it to bind. bind
 * looks up each child by ID in a fixed order and builds the holder only when all of them are
 * found. The first missing ID ends the lookup and is reported by resource name in a
 * NullPointerException. All fields are final, so a binding stays tied to the one tree it was built
 * from.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class DetailPanelBinding {
    /**
     * Private and exposed through getRoot; the constructor is private too, so instances come only
     * from bind.
     */
    private final ConstraintLayout rootView;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView valueText;

    public final TextView unitText;

    public final Button actionButton;

    public final ConstraintLayout contentLayout;

    public final TextView statusText;

    public final View divider;

    public final TextView footerText;

    private DetailPanelBinding(ConstraintLayout rootView, TextView titleText,
            TextView subtitleText, TextView valueText,
            TextView unitText, Button actionButton,
            ConstraintLayout contentLayout, TextView statusText,
            View divider, TextView footerText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
        this.unitText = unitText;
        this.actionButton = actionButton;
        this.contentLayout = contentLayout;
        this.statusText = statusText;
        this.divider = divider;
        this.footerText = footerText;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The tree is inflated with attachToParent false, so the parent only supplies layout
     * parameters, and it is added by hand when asked. parent must be non-null when attachToParent
     * is true, or addView fails.
     */
    public static DetailPanelBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(Layouts.detailPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DetailPanelBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out of this labeled block with id still holding the ID just
        // searched, so the code after the block knows which view was missing.
        missingId: {
            id = Ids.detailPanelTitleText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = Ids.detailPanelSubtitleText;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = Ids.detailPanelValueText;
            TextView valueText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = Ids.detailPanelUnitText;
            TextView unitText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (unitText == null) {
                break missingId;
            }

            id = Ids.detailPanelActionButton;
            Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = Ids.detailPanelContentLayout;
            ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = Ids.detailPanelStatusText;
            TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = Ids.detailPanelDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = Ids.detailPanelFooterText;
            TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // The root must itself be a ConstraintLayout and each found view must match its cast
            // type; otherwise a ClassCastException is thrown here or at the lookup.
            return new DetailPanelBinding((ConstraintLayout) rootView, titleText, subtitleText,
                    valueText, unitText, actionButton, contentLayout, statusText, divider,
                    footerText);
        }
        // getResourceName gives the full package:type/entry form of the missing ID, which becomes
        // the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
