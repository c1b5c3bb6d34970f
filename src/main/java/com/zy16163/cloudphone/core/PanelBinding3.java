/*
 * Holds typed references to the fifteen child views of a panel layout that is inflated straight
 * into a caller's container. inflate adds the layout's views to parent and then binds parent
 * itself, so the stored root is the container, not a view from the layout. bind looks up every
 * child by ID and throws if any is absent, and the private constructor only stores what bind
 * found, so every public field is non-null on any instance.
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.RoundCornerConstraintLayout;
import com.zy16163.cloudphone.commonui.view.RoundCornerFrameLayout;

import java.util.Objects;

public final class PanelBinding3 {
    /**
     * When built by inflate, this is the parent ViewGroup passed in, since bind receives parent.
     */
    private final View rootView;

    public final ImageView iconView;

    public final TextView titleView;

    public final LinearLayout leftContainer;

    public final ConstraintLayout contentLayout;

    public final LinearLayout rightContainer;

    public final TextView subtitleView;

    public final View divider;

    public final RoundCornerConstraintLayout cardLayout;

    public final LinearLayout actionContainer;

    public final TextView actionText;

    public final FrameLayout overlayContainer;

    public final ConstraintLayout footerLayout;

    public final TextView footerText;

    public final EditText inputField;

    public final RoundCornerFrameLayout roundFrame;

    /**
     * Arguments are stored as given with no null checks; bind is what guarantees non-null views,
     * and its call must list them in this order.
     */
    private PanelBinding3(View rootView, ImageView iconView, TextView titleView, LinearLayout leftContainer,
            ConstraintLayout contentLayout, LinearLayout rightContainer, TextView subtitleView, View divider,
            RoundCornerConstraintLayout cardLayout, LinearLayout actionContainer, TextView actionText,
            FrameLayout overlayContainer, ConstraintLayout footerLayout, TextView footerText, EditText inputField,
            RoundCornerFrameLayout roundFrame) {
        this.rootView = rootView;
        this.iconView = iconView;
        this.titleView = titleView;
        this.leftContainer = leftContainer;
        this.contentLayout = contentLayout;
        this.rightContainer = rightContainer;
        this.subtitleView = subtitleView;
        this.divider = divider;
        this.cardLayout = cardLayout;
        this.actionContainer = actionContainer;
        this.actionText = actionText;
        this.overlayContainer = overlayContainer;
        this.footerLayout = footerLayout;
        this.footerText = footerText;
        this.inputField = inputField;
        this.roundFrame = roundFrame;
    }

    /**
     * Searches the fifteen IDs in a fixed order, nesting each lookup under the success of the one
     * before, and returns only after all succeed. Because id is reassigned before every lookup, it
     * still holds the failing ID when the nesting falls through: if iconView, titleView and
     * leftContainer are found but contentLayout is not, the exception names the content ID.
     * rootView is kept as a plain View with no cast, so any view type works as the root.
     */
    public static PanelBinding3 bind(View rootView) {
        int id = com.zy16163.cloudphone.core.PanelIds.iconId;
        ImageView iconView = ViewBindings.findChildViewById(rootView, id);
        if (iconView != null) {
            id = com.zy16163.cloudphone.core.PanelIds.titleId;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView != null) {
                id = com.zy16163.cloudphone.core.PanelIds.leftContainerId;
                LinearLayout leftContainer = ViewBindings.findChildViewById(rootView, id);
                if (leftContainer != null) {
                    id = com.zy16163.cloudphone.core.PanelIds.contentId;
                    ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                    if (contentLayout != null) {
                        id = com.zy16163.cloudphone.core.PanelIds.rightContainerId;
                        LinearLayout rightContainer = ViewBindings.findChildViewById(rootView, id);
                        if (rightContainer != null) {
                            id = com.zy16163.cloudphone.core.PanelIds.subtitleId;
                            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
                            if (subtitleView != null) {
                                id = com.zy16163.cloudphone.core.PanelIds.dividerId;
                                View divider = ViewBindings.findChildViewById(rootView, id);
                                if (divider != null) {
                                    id = com.zy16163.cloudphone.core.PanelIds.cardId;
                                    // The card and roundFrame lookups are assigned to the custom
                                    // round-corner types, so the views with those IDs must be of
                                    // those classes or the assignment throws ClassCastException.
                                    RoundCornerConstraintLayout cardLayout = ViewBindings.findChildViewById(rootView, id);
                                    if (cardLayout != null) {
                                        id = com.zy16163.cloudphone.core.PanelIds.actionContainerId;
                                        LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
                                        if (actionContainer != null) {
                                            id = com.zy16163.cloudphone.core.PanelIds.actionTextId;
                                            TextView actionText = ViewBindings.findChildViewById(rootView, id);
                                            if (actionText != null) {
                                                id = com.zy16163.cloudphone.core.PanelIds.overlayId;
                                                FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
                                                if (overlayContainer != null) {
                                                    id = com.zy16163.cloudphone.core.PanelIds.footerId;
                                                    ConstraintLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
                                                    if (footerLayout != null) {
                                                        id = com.zy16163.cloudphone.core.PanelIds.footerTextId;
                                                        TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                                        if (footerText != null) {
                                                            id = com.zy16163.cloudphone.core.PanelIds.inputId;
                                                            EditText inputField = ViewBindings.findChildViewById(rootView, id);
                                                            if (inputField != null) {
                                                                id = com.zy16163.cloudphone.core.PanelIds.roundFrameId;
                                                                RoundCornerFrameLayout roundFrame = ViewBindings.findChildViewById(rootView, id);
                                                                if (roundFrame != null) {
                                                                    return new PanelBinding3(rootView, iconView, titleView,
                                                                            leftContainer, contentLayout, rightContainer,
                                                                            subtitleView, divider, cardLayout,
                                                                            actionContainer, actionText, overlayContainer,
                                                                            footerLayout, footerText, inputField,
                                                                            roundFrame);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null; the message carries that view's resource
        // name, such as the footer text ID when every earlier view was found.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * This always attaches: the two-argument LayoutInflater.inflate with a non-null root adds the
     * layout's views to parent, and there is no option to leave them detached.
     */
    public static PanelBinding3 inflate(LayoutInflater inflater, ViewGroup parent) {
        // parent must be non-null because the inflated views go straight into it and bind then
        // searches it; a null parent fails here with a message naming the argument.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(
                com.zy16163.cloudphone.core.ChatLayoutIds.chatPanelLayout, parent);
        // bind searches all of parent, so if parent already holds views with the same IDs the
        // first match found may not come from this layout.
        return bind(parent);
    }
}
