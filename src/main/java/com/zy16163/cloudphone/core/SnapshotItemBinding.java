/*
 * Binds a snapshot list item layout to typed fields: a name text, an icon, a time text, a status
 * view, a progress row, and the card, content and status containers. inflate inflates the layout
 * without attaching it, attaches it by hand when asked, then passes it to bind. bind finds each of
 * the eight children by id and returns a binding only when all are present. Otherwise it throws
 * and names the first missing id.
 */
package com.zy16163.cloudphone.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.zy16163.cloudphone.commonui.view.CompatTextView;
import com.zy16163.cloudphone.commonui.view.RoundCornerConstraintLayout;
import com.zy16163.cloudphone.plugin.device.view.SnapshotStatusView;

public final class SnapshotItemBinding {
    /**
     * Root of the item; bind casts the view it receives to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final CompatTextView nameView;

    public final RoundCornerConstraintLayout cardLayout;

    public final ConstraintLayout contentLayout;

    public final ImageView iconView;

    public final LinearLayout progressLayout;

    public final SnapshotStatusView snapshotStatus;

    public final ConstraintLayout statusLayout;

    public final TextView timeView;

    private SnapshotItemBinding(ConstraintLayout rootView,
            CompatTextView nameView, ConstraintLayout contentLayout,
            ImageView iconView, ConstraintLayout statusLayout,
            LinearLayout progressLayout, TextView timeView,
            RoundCornerConstraintLayout cardLayout,
            SnapshotStatusView snapshotStatus) {
        this.rootView = rootView;
        this.nameView = nameView;
        this.contentLayout = contentLayout;
        this.iconView = iconView;
        this.statusLayout = statusLayout;
        this.progressLayout = progressLayout;
        this.timeView = timeView;
        this.cardLayout = cardLayout;
        this.snapshotStatus = snapshotStatus;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static SnapshotItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the layout and returning parent, so root
        // is always the item itself. parent is still used for layout parameters, and it must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.item_snapshot, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SnapshotItemBinding bind(View rootView) {
        // Looks up every child view in turn and reports the first id that is missing.
        int id;
        // Each lookup breaks out with id left at the id that failed. The lookup order decides
        // which id is reported when several are missing: if both snapshot_icon and snapshot_time
        // are absent, the message names snapshot_icon.
        missingId: {
            id = R.id.snapshot_name;
            CompatTextView nameView = (CompatTextView) ViewBindings.findChildViewById(rootView, id);
            if (nameView == null) {
                break missingId;
            }

            id = R.id.snapshot_content;
            ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = R.id.snapshot_icon;
            ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (iconView == null) {
                break missingId;
            }

            id = R.id.snapshot_status_layout;
            ConstraintLayout statusLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (statusLayout == null) {
                break missingId;
            }

            id = R.id.snapshot_progress;
            LinearLayout progressLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            id = R.id.snapshot_time;
            TextView timeView = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (timeView == null) {
                break missingId;
            }

            id = R.id.snapshot_card;
            // The cast assumes the view with this id is a RoundCornerConstraintLayout; a view of a
            // different type throws ClassCastException rather than the missing-view error.
            RoundCornerConstraintLayout cardLayout = (RoundCornerConstraintLayout) ViewBindings.findChildViewById(rootView, id);
            if (cardLayout == null) {
                break missingId;
            }

            id = R.id.snapshot_status;
            SnapshotStatusView snapshotStatus = (SnapshotStatusView) ViewBindings.findChildViewById(rootView, id);
            if (snapshotStatus == null) {
                break missingId;
            }

            // Reached only after all eight lookups succeed.
            return new SnapshotItemBinding((ConstraintLayout) rootView, nameView, contentLayout,
                    iconView, statusLayout, progressLayout, timeView, cardLayout, snapshotStatus);
        }
        // getResourceName gives the id's full resource name for the message; an id that is not
        // among the resources throws NotFoundException here instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
