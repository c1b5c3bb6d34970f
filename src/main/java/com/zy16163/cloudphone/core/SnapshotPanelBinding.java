/*
 * View binding for the snapshot panel layout. inflate creates the layout detached, optionally adds
 * it to the parent, then calls bind. bind finds five child views by id in a fixed order, stops at
 * the first missing one, and throws NullPointerException naming it. On success it stores the views
 * as public final fields. The root must be a ConstraintLayout.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.RoundCornerConstraintLayout;
import com.zy16163.cloudphone.plugin.device.view.SnapshotStatusView;

public final class SnapshotPanelBinding {
  private final ConstraintLayout rootView;

  public final RoundCornerConstraintLayout container;

  public final View divider;

  public final SnapshotStatusView snapshotStatus;

  public final TextView subtitleText;

  public final TextView titleText;

  /**
   * The argument order follows the lookup order in bind, not the field order, so callers must pass
   * title before divider and subtitle.
   */
  private SnapshotPanelBinding(ConstraintLayout rootView,
      RoundCornerConstraintLayout container, TextView titleText,
      View divider, TextView subtitleText,
      SnapshotStatusView snapshotStatus) {
    this.rootView = rootView;
    this.container = container;
    this.divider = divider;
    this.snapshotStatus = snapshotStatus;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SnapshotPanelBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds by hand; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(ItemLayoutIds.snapshotPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup sets id before searching, so a break carries the id that failed to the error path.
   */
  public static SnapshotPanelBinding bind(View rootView) {
    // Each lookup sets id first so the failing id can be reported
    int id;
    missingId: {
      // Lookups run container, title, divider, subtitle, status; if several are missing, the first
      // in this order is the one reported.
      id = R.id.container;
      RoundCornerConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.snapshot_status;
      SnapshotStatusView snapshotStatus = ViewBindings.findChildViewById(rootView, id);
      if (snapshotStatus == null) {
        break missingId;
      }

      // Only the root is cast here; the cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new SnapshotPanelBinding((ConstraintLayout) rootView, container, titleText, divider,
          subtitleText, snapshotStatus);
    }
    // getResourceName throws Resources.NotFoundException if this id is not defined in the view's
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
