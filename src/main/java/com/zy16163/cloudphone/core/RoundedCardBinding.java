/*
 * View binding for the rounded card layout. inflate creates the view detached, optionally adds it
 * to the parent, then calls bind. bind finds the divider and then the title by id, throwing with
 * the first missing id's resource name. The root must be a RoundCornerConstraintLayout.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zy16163.cloudphone.commonui.view.RoundCornerConstraintLayout;

public final class RoundedCardBinding {
  private final RoundCornerConstraintLayout rootView;

  public final View divider;

  public final TextView titleText;

  private RoundedCardBinding(RoundCornerConstraintLayout rootView, View divider,
      TextView titleText) {
    this.rootView = rootView;
    this.divider = divider;
    this.titleText = titleText;
  }

  public RoundCornerConstraintLayout getRoot() {
    return rootView;
  }

  public static RoundedCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding by hand means parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(ItemLayoutIds.roundedCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * id is updated before each lookup, so the error path reports the view that failed.
   */
  public static RoundedCardBinding bind(View rootView) {
    // Each lookup sets id first so the failing id can be reported
    int id;
    missingId: {
      // The divider is checked first, so if both views are missing, only the divider's name is
      // reported.
      id = R.id.card_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.card_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root view is of another type.
      return new RoundedCardBinding((RoundCornerConstraintLayout) rootView, divider, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
