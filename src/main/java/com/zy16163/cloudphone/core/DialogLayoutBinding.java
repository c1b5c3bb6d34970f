/*
 * Holds typed references to the views of one dialog layout so callers can reach them without
 * repeated lookups. A binding comes either from inflate, which inflates the layout and then hands
 * the root to bind, or from bind called directly on an already inflated root. bind resolves every
 * required child by ID, and the private constructor only stores them. The root and all nine
 * children are fixed once built, so a binding stays tied to the view tree it was made from.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class DialogLayoutBinding {
  /**
   * Root that bind received; it is exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bodyContainer;

  @NonNull
  public final TextView footerView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView detailView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView messageView;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView hintView;

  @NonNull
  public final TextView titleView;

  private DialogLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bodyContainer, @NonNull TextView footerView,
      @NonNull Button actionButton, @NonNull TextView detailView, @NonNull ImageView iconView,
      @NonNull TextView messageView, @NonNull ScrollView scrollView, @NonNull TextView hintView,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.bodyContainer = bodyContainer;
    this.footerView = footerView;
    this.actionButton = actionButton;
    this.detailView = detailView;
    this.iconView = iconView;
    this.messageView = messageView;
    this.scrollView = scrollView;
    this.hintView = hintView;
    this.titleView = titleView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is left
   * unattached.
   */
  @NonNull
  public static DialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent, and the parent only supplies layout parameters. When attachToParent is true the
    // root is added afterwards, which requires a non-null parent.
    View root = inflater.inflate(ListLayoutIds.layoutId, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLayoutBinding bind(@NonNull View rootView) {
    // id keeps the last ID tried, so after a break it names the view that was not found.
    int id;
    // Lookups run in a fixed order and the first missing child leaves this block; a child that
    // exists but has a different view class fails its cast with ClassCastException instead.
    missingId: {
      id = DialogViewIds.iconView;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = DialogViewIds.titleView;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = DialogViewIds.actionButton;
      Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = DialogViewIds.messageView;
      TextView messageView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = DialogViewIds.detailView;
      TextView detailView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      id = DialogViewIds.scrollView;
      ScrollView scrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = DialogViewIds.footerView;
      TextView footerView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = DialogViewIds.hintView;
      TextView hintView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = DialogViewIds.bodyContainer;
      ConstraintLayout bodyContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (bodyContainer == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout or this cast throws.
      return new DialogLayoutBinding((ConstraintLayout) rootView, bodyContainer, footerView,
          actionButton, detailView, iconView, messageView, scrollView, hintView, titleView);
    }
    // Turns the numeric ID into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
