/*
 * Holds typed references to the twelve required child views of the dialog panel layout
 * (LayoutIds5.DIALOG_PANEL), so callers reach them without repeated lookups. inflate builds the
 * layout without attaching it, adds it to the parent itself when asked, and passes the root to
 * bind. bind looks each child up by its ViewIds5 constant in a fixed order. If every lookup
 * succeeds, it returns a binding whose fields are all non-null; otherwise it throws a
 * NullPointerException naming the first missing ID.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.RoundCornerConstraintLayout;

public final class DialogPanelBinding {
    public final Button actionButton;

    /**
     * The view handed to bind, cast to ConstraintLayout; unlike the child fields it is private and
     * exposed through getRoot.
     */
    private final ConstraintLayout rootLayout;

    public final TextView titleText;

    public final TextView subtitleText;

    public final LinearLayout buttonBar;

    public final View spacer;

    public final TextView messageText;

    public final RoundCornerConstraintLayout cardLayout;

    public final ImageView iconImage;

    public final ImageView closeImage;

    public final View separator;

    public final TextView footerText;

    public final TextView hintText;

    /**
     * Only bind calls this, so every argument has already been checked for null.
     */
    private DialogPanelBinding(ConstraintLayout rootLayout, Button actionButton,
            TextView titleText, TextView subtitleText,
            LinearLayout buttonBar, View spacer, TextView messageText,
            RoundCornerConstraintLayout cardLayout, ImageView iconImage,
            ImageView closeImage, View separator, TextView footerText,
            TextView hintText) {
        this.rootLayout = rootLayout;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.buttonBar = buttonBar;
        this.spacer = spacer;
        this.messageText = messageText;
        this.cardLayout = cardLayout;
        this.iconImage = iconImage;
        this.closeImage = closeImage;
        this.separator = separator;
        this.footerText = footerText;
        this.hintText = hintText;
    }

    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    public static DialogPanelBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the inflater can create matching layout params; attaching
        // here would make inflate return the parent rather than the panel root that bind must
        // receive. If attachToParent is true, parent must be non-null or addView throws.
        View root = inflater.inflate(LayoutIds5.DIALOG_PANEL, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogPanelBinding bind(View rootView) {
        int id;
        // A missing child breaks out of this labeled block with id holding that child's ID, while
        // the success path returns from inside it, so the code after the block runs only on
        // failure.
        missingViewException:
            {
            // The order of these lookups decides which ID is reported when more than one child is
            // absent.
            id = ViewIds5.ACTION_BUTTON;
            Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingViewException;
            }

            id = ViewIds5.TITLE_TEXT;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingViewException;
            }

            id = ViewIds5.SUBTITLE_TEXT;
            TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingViewException;
            }

            id = ViewIds5.BUTTON_BAR;
            LinearLayout buttonBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (buttonBar == null) {
                break missingViewException;
            }

            id = ViewIds5.SPACER;
            // spacer and separator are kept as plain View, so a view of any type with these IDs is
            // accepted without a cast.
            View spacer = ViewBindings.findChildViewById(rootView, id);
            if (spacer == null) {
                break missingViewException;
            }

            id = ViewIds5.MESSAGE_TEXT;
            TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingViewException;
            }

            id = ViewIds5.CARD_LAYOUT;
            RoundCornerConstraintLayout cardLayout = (RoundCornerConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (cardLayout == null) {
                break missingViewException;
            }

            id = ViewIds5.ICON_IMAGE;
            ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingViewException;
            }

            id = ViewIds5.CLOSE_IMAGE;
            ImageView closeImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (closeImage == null) {
                break missingViewException;
            }

            id = ViewIds5.SEPARATOR;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingViewException;
            }

            id = ViewIds5.FOOTER_TEXT;
            TextView footerText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingViewException;
            }

            id = ViewIds5.HINT_TEXT;
            TextView hintText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingViewException;
            }

            // If the root is not a ConstraintLayout, or a child is not the type its cast expects,
            // a ClassCastException is thrown instead of the missing-view error.
            return new DialogPanelBinding((ConstraintLayout) rootView, actionButton, titleText,
                    subtitleText, buttonBar, spacer, messageText, cardLayout, iconImage, closeImage,
                    separator, footerText, hintText);
        }
        // getResourceName turns the numeric ID into a readable name for the message; it throws
        // Resources.NotFoundException if the ID is not a valid resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
