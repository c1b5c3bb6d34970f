/*
 * View binding for the popup grid layout. inflate builds the layout without attaching it,
 * optionally adds it to the parent, then calls bind. bind looks up the RecyclerView by id and
 * fails with the missing id's resource name. The root must be a ConstraintLayout.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

public final class PopupGridBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView recyclerView;

  private PopupGridBinding(ConstraintLayout rootView, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the layout params are not resolved against a parent and nothing is
   * attached.
   */
  public static PopupGridBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PopupGridBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view by hand afterwards. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(ItemLayoutIds.popupGrid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A lookup that fails breaks out of the labeled block to the error path, with id still holding
   * the id that failed.
   */
  public static PopupGridBinding bind(View rootView) {
    // Each lookup sets id first so the failing id can be reported
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new PopupGridBinding((ConstraintLayout) rootView, recyclerView);
    }
    // getResourceName throws Resources.NotFoundException if the id is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
