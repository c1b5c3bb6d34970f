/*
 * Binds the list-loader layout. inflate builds it from ItemLayoutIds.listLoader, and bind finds a
 * recycler view and a loader layout under the root. bind throws a NullPointerException that names
 * the first id it could not find.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.LoaderLayout;
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView;

public final class ListLoaderBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EasyRecyclerView recyclerView;

  @NonNull
  public final LoaderLayout loaderLayout;

  private ListLoaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull EasyRecyclerView recyclerView, @NonNull LoaderLayout loaderLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.loaderLayout = loaderLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate here, so callers always choose the parent and whether to attach.
   * attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ListLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ItemLayoutIds.listLoader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListLoaderBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = ViewIds.recyclerView;
      // Lookups run in field order, so if both views are missing the exception names the recycler
      // view's id.
      EasyRecyclerView recyclerView = (EasyRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.loaderLayout;
      LoaderLayout loaderLayout = (LoaderLayout) ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException after
      // both views were found.
      return new ListLoaderBinding((ConstraintLayout) rootView, recyclerView, loaderLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
