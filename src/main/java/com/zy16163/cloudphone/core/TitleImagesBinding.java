/*
 * Binds a layout's title text and two images to typed fields. inflate builds the layout, and bind
 * looks up the three children in order, throwing with the resource name of the first id it cannot
 * find.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class TitleImagesBinding {
  private final ConstraintLayout rootView;

  public final TextView titleText;

  public final ImageView firstImage;

  public final ImageView secondImage;

  private TitleImagesBinding(ConstraintLayout rootView, TextView titleText,
      ImageView firstImage, ImageView secondImage) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.firstImage = firstImage;
    this.secondImage = secondImage;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TitleImagesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(ItemLayoutIds.titleImages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TitleImagesBinding bind(View rootView) {
    int id;
    // Each id is stored before its lookup, so the failure message below names exactly the view
    // that was absent.
    missingId: {
      id = ViewIds.imagesTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // firstImage is looked up under ViewIds.startPanel, so in this layout that id must belong to
      // an ImageView.
      id = ViewIds.startPanel;
      ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
      if (firstImage == null) {
        break missingId;
      }

      id = ViewIds.secondImage;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast fails.
      return new TitleImagesBinding((ConstraintLayout) rootView, titleText, firstImage,
          secondImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
