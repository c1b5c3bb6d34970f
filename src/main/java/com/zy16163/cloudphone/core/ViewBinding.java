/*
 * Binds an image-card layout whose root is a rounded ConstraintLayout holding an image and a
 * divider. inflate creates the layout and optionally adds it to the parent, then delegates to
 * bind. bind looks up the two required children and throws if either is missing.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zy16163.cloudphone.commonui.view.RoundCornerConstraintLayout;

public final class ViewBinding {
  private final RoundCornerConstraintLayout rootView;

  public final RoundCornerConstraintLayout contentLayout;

  public final ImageView imageView;

  public final View dividerView;

  private ViewBinding(RoundCornerConstraintLayout rootView,
      RoundCornerConstraintLayout contentLayout, ImageView imageView,
      View dividerView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.imageView = imageView;
    this.dividerView = dividerView;
  }

  public RoundCornerConstraintLayout getRoot() {
    return rootView;
  }

  public static ViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach false and then added by hand, so the same root view is always what gets
    // bound.
    View root = inflater.inflate(ViewTypes2.imageCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ViewBinding bind(View rootView) {
    // The content layout is the root itself, so getRoot and contentLayout return the same view.
    RoundCornerConstraintLayout contentLayout = (RoundCornerConstraintLayout) rootView;

    int id = ViewIds.image;
    // The image is checked first, and the divider only once the image is found, so id always holds
    // the first missing view.
    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
    if (imageView != null) {

      id = ViewIds.divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView != null) {
        return new ViewBinding((RoundCornerConstraintLayout) rootView, contentLayout, imageView,
            dividerView);
      }
    }
    // The message names the missing view's resource: if the image is found but the divider is not,
    // it names the divider's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
