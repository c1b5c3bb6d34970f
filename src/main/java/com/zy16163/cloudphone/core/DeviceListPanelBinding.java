/*
 * Holds typed references to the eleven child views of the device list panel layout and to its
 * ConstraintLayout root, including custom view types from the common UI and device plugin
 * packages. inflate turns the layout into a view tree and passes it to bind, which resolves each
 * child by ID in field order. The holder is constructed only when every lookup succeeds. A missing
 * child stops the lookup at that ID and surfaces as a NullPointerException naming the resource, so
 * a layout edit that drops one of these IDs fails at bind time rather than later.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.CompatTextView;
import com.zy16163.cloudphone.commonui.view.SwitchImageView;
import com.zy16163.cloudphone.plugin.device.view.GroupListView;

public final class DeviceListPanelBinding {
    /**
     * Private and reachable through getRoot; because the constructor is private as well, bind is
     * the only way to build an instance.
     */
    private final ConstraintLayout rootView;

    public final Button actionButton;

    public final ConstraintLayout contentLayout;

    public final TextView titleText;

    public final FrameLayout listContainer;

    public final CompatTextView hintText;

    public final FrameLayout groupContainer;

    public final GroupListView groupList;

    public final View divider;

    public final LinearLayout footerLayout;

    public final SwitchImageView switchImage;

    public final LinearLayout bottomLayout;

    private DeviceListPanelBinding(ConstraintLayout rootView,
                                   Button actionButton,
                                   ConstraintLayout contentLayout,
                                   TextView titleText,
                                   FrameLayout listContainer,
                                   CompatTextView hintText,
                                   FrameLayout groupContainer,
                                   GroupListView groupList,
                                   View divider,
                                   LinearLayout footerLayout,
                                   SwitchImageView switchImage,
                                   LinearLayout bottomLayout) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.listContainer = listContainer;
        this.hintText = hintText;
        this.groupContainer = groupContainer;
        this.groupList = groupList;
        this.divider = divider;
        this.footerLayout = footerLayout;
        this.switchImage = switchImage;
        this.bottomLayout = bottomLayout;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for a detached tree: with a null parent the inflated root gets no layout parameters
     * from a container, and it is added nowhere.
     */
    public static DeviceListPanelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DeviceListPanelBinding inflate(LayoutInflater inflater,
                                                 ViewGroup parent,
                                                 boolean attachToParent) {
        // Inflation never attaches directly; when attachToParent is true the root is added
        // afterwards with addView, which requires a non-null parent.
        View root = inflater.inflate(Layouts.deviceListPanel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DeviceListPanelBinding bind(View rootView) {
        int id;
        // Every lookup that returns null breaks out of this labeled block. id is assigned before
        // each search, so when control lands after the block it names the first view that was not
        // found.
        missingId: {
            id = Ids.devicePanelActionButton;
            Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = Ids.devicePanelContentLayout;
            ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = Ids.devicePanelTitleText;
            TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = Ids.devicePanelListContainer;
            FrameLayout listContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (listContainer == null) {
                break missingId;
            }

            id = Ids.devicePanelHintText;
            CompatTextView hintText = (CompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = Ids.devicePanelGroupContainer;
            FrameLayout groupContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (groupContainer == null) {
                break missingId;
            }

            id = Ids.devicePanelGroupList;
            // Custom view types are cast like the platform ones, so an ID bound to a different
            // class gives a ClassCastException instead of the missing-view error.
            GroupListView groupList = (GroupListView) ViewBindings.findChildViewById(rootView, id);
            if (groupList == null) {
                break missingId;
            }

            id = Ids.devicePanelDivider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = Ids.devicePanelFooterLayout;
            LinearLayout footerLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = Ids.devicePanelSwitchImage;
            SwitchImageView switchImage = (SwitchImageView) ViewBindings.findChildViewById(rootView, id);
            if (switchImage == null) {
                break missingId;
            }

            id = Ids.devicePanelBottomLayout;
            LinearLayout bottomLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            // rootView is cast to ConstraintLayout here, so bind accepts only a tree whose root is
            // that type.
            return new DeviceListPanelBinding((ConstraintLayout) rootView, actionButton, contentLayout, titleText, listContainer, hintText, groupContainer, groupList, divider, footerLayout, switchImage, bottomLayout);
        }
        // Turns the numeric ID into its package:type/entry name, so the message identifies the
        // layout entry that is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
