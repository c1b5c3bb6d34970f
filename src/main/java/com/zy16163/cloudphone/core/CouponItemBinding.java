/*
 * Holds typed references to the views of one inflated coupon item layout, so callers reach the
 * views through fields instead of looking them up. inflate builds the view tree from a layout
 * resource and hands it to bind, which looks up eleven child views by ID and throws when any is
 * absent; the constructor only stores what bind found. The root must be a
 * RoundCornerConstraintLayout, because bind casts it.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.RoundCornerConstraintLayout;

/**
 * Instances come only from bind, since the constructor is private, so every public view field is
 * non-null on any instance.
 */
public final class CouponItemBinding {

    /**
     * Root of the bound tree, reachable only through getRoot.
     */
    private final RoundCornerConstraintLayout root;

    public final TextView titleView;

    public final TextView subtitleView;

    public final TextView timeView;

    public final TextView statusView;

    public final TextView priceView;

    public final TextView countView;

    public final ConstraintLayout contentLayout;

    public final TextView nameView;

    public final View leftDivider;

    public final View rightDivider;

    public final ImageView avatarView;

    /**
     * Stores the views found by bind without checking them; the call in bind must pass them in
     * this order.
     */
    private CouponItemBinding(RoundCornerConstraintLayout root,
                              TextView titleView,
                              TextView subtitleView,
                              TextView timeView,
                              TextView statusView,
                              TextView priceView,
                              TextView countView,
                              ConstraintLayout contentLayout,
                              TextView nameView,
                              View leftDivider,
                              View rightDivider,
                              ImageView avatarView) {
        this.root = root;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.timeView = timeView;
        this.statusView = statusView;
        this.priceView = priceView;
        this.countView = countView;
        this.contentLayout = contentLayout;
        this.nameView = nameView;
        this.leftDivider = leftDivider;
        this.rightDivider = rightDivider;
        this.avatarView = avatarView;
    }

    public RoundCornerConstraintLayout getRoot() {
        return root;
    }

    /**
     * Looks up each child in turn and stops at the first one not found. id is reassigned before
     * each lookup, so when a lookup returns null it still holds that view's ID and the message
     * names exactly the missing view. For example, if titleView and subtitleView are found but
     * timeView is not, the exception uses the time ID.
     */
    public static CouponItemBinding bind(View rootView) {
        int id = com.zy16163.cloudphone.core.ChatItemIds.titleId;
        TextView titleView = ViewBindings.findChildViewById(rootView, id);
        if (titleView != null) {
            id = com.zy16163.cloudphone.core.ChatItemIds.subtitleId;
            TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
            if (subtitleView != null) {
                id = com.zy16163.cloudphone.core.ChatItemIds.timeId;
                TextView timeView = ViewBindings.findChildViewById(rootView, id);
                if (timeView != null) {
                    id = com.zy16163.cloudphone.core.ChatItemIds.statusId;
                    TextView statusView = ViewBindings.findChildViewById(rootView, id);
                    if (statusView != null) {
                        id = com.zy16163.cloudphone.core.ChatItemIds.priceId;
                        TextView priceView = ViewBindings.findChildViewById(rootView, id);
                        if (priceView != null) {
                            id = com.zy16163.cloudphone.core.ChatItemIds.countId;
                            TextView countView = ViewBindings.findChildViewById(rootView, id);
                            if (countView != null) {
                                id = com.zy16163.cloudphone.core.ChatItemIds.contentId;
                                ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
                                if (contentLayout != null) {
                                    id = com.zy16163.cloudphone.core.ChatItemIds.nameId;
                                    TextView nameView = ViewBindings.findChildViewById(rootView, id);
                                    if (nameView != null) {
                                        id = com.zy16163.cloudphone.core.ChatItemIds.leftDividerId;
                                        View leftDivider = ViewBindings.findChildViewById(rootView, id);
                                        if (leftDivider != null) {
                                            id = com.zy16163.cloudphone.core.ChatItemIds.rightDividerId;
                                            View rightDivider = ViewBindings.findChildViewById(rootView, id);
                                            if (rightDivider != null) {
                                                id = com.zy16163.cloudphone.core.ChatItemIds.avatarId;
                                                ImageView avatarView = ViewBindings.findChildViewById(rootView, id);
                                                if (avatarView != null) {
                                                    // The cast throws ClassCastException if the layout's
                                                    // root is another view type, even after all children
                                                    // were found.
                                                    return new CouponItemBinding((RoundCornerConstraintLayout) rootView,
                                                            titleView, subtitleView, timeView, statusView, priceView,
                                                            countView, contentLayout, nameView, leftDivider,
                                                            rightDivider, avatarView);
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
        // Reached only when some lookup returned null; getResourceName turns the integer ID into
        // its resource name for the message.
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Inflates without attaching, so the root gets layout parameters from parent without being
     * added, then adds it by hand when asked; attachToParent true needs a non-null parent, or
     * addView throws.
     */
    public static CouponItemBinding inflate(LayoutInflater inflater,
                                            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(
                com.zy16163.cloudphone.core.ViewTypes.cardStroke, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so a missing child still throws even though the root is
        // already in parent.
        return bind(root);
    }
}
