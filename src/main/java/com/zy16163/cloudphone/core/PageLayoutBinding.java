/*
 * Holds typed references to the nineteen child views of one page layout plus its ConstraintLayout
 * root, including views from the commonui view package. inflate inflates the layout and passes the
 * root to bind. bind looks up each child by ID in a fixed order, and once all are found the
 * private constructor stores them in final fields. The first missing child stops the lookup and
 * raises an exception naming that ID, so a binding is either complete or not created at all.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.zy16163.cloudphone.commonui.view.CompatTextView;
import com.zy16163.cloudphone.commonui.view.RoundCornerConstraintLayout;
import com.zy16163.cloudphone.commonui.view.RoundCornerFrameLayout;

public final class PageLayoutBinding {
  /**
   * The root is private and reached through getRoot; it is the view that bind received.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundCornerConstraintLayout cardContainer;

  /**
   * Guideline is a ConstraintLayout positioning helper, but bind still requires it to be present
   * under its ID.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final LinearLayout contentContainer;

  @NonNull
  public final ScrollView contentScrollView;

  /**
   * divider, overlayView and separatorView are typed only as View, so bind performs no cast on
   * them and any view class is accepted under those IDs.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView footnoteView;

  @NonNull
  public final LinearLayout footerContainer;

  @NonNull
  public final LinearLayout actionContainer;

  @NonNull
  public final ConstraintLayout itemContainer;

  @NonNull
  public final TextView labelView;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final View overlayView;

  @NonNull
  public final RoundCornerFrameLayout roundedContainer;

  @NonNull
  public final View separatorView;

  @NonNull
  public final TextView subtitleView;

  /**
   * Typed as CompatTextView; a plain TextView under this ID would fail the cast in bind.
   */
  @NonNull
  public final CompatTextView titleView;

  @NonNull
  public final TextView valueView;

  private PageLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundCornerConstraintLayout cardContainer, @NonNull Guideline guideline,
      @NonNull ImageView closeIcon, @NonNull ImageView iconView,
      @NonNull LinearLayout contentContainer,
      @NonNull ScrollView contentScrollView, @NonNull View divider, @NonNull TextView footnoteView,
      @NonNull LinearLayout footerContainer, @NonNull LinearLayout actionContainer,
      @NonNull ConstraintLayout itemContainer, @NonNull TextView labelView,
      @NonNull ImageView logoView, @NonNull View overlayView,
      @NonNull RoundCornerFrameLayout roundedContainer, @NonNull View separatorView,
      @NonNull TextView subtitleView, @NonNull CompatTextView titleView,
      @NonNull TextView valueView) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.guideline = guideline;
    this.closeIcon = closeIcon;
    this.iconView = iconView;
    this.contentContainer = contentContainer;
    this.contentScrollView = contentScrollView;
    this.divider = divider;
    this.footnoteView = footnoteView;
    this.footerContainer = footerContainer;
    this.actionContainer = actionContainer;
    this.itemContainer = itemContainer;
    this.labelView = labelView;
    this.logoView = logoView;
    this.overlayView = overlayView;
    this.roundedContainer = roundedContainer;
    this.separatorView = separatorView;
    this.subtitleView = subtitleView;
    this.titleView = titleView;
    this.valueView = valueView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root passed to bind, the same view that inflate may have added to the parent.
    return rootView;
  }

  /**
   * There is no single-argument overload here, so callers always pass a parent, which may be null.
   */
  @NonNull
  public static PageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout's root and the parent, if any,
    // only supplies layout parameters. When attachToParent is true the root is added afterwards,
    // which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.pageLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageLayoutBinding bind(@NonNull View rootView) {
    // id tracks the ID being looked up, so when a lookup fails and the block is left it still
    // names the missing view.
    int id;
    // The labeled block lets every failed lookup jump to the single error path below. A view that
    // is found under an ID but has another class fails its cast with ClassCastException and never
    // reaches that path.
    missingId: {
      // Lookups start with titleView, so when several views are missing the exception reports the
      // first one in this order, not in field order.
      id = ResourceIds2.titleView;
      CompatTextView titleView = (CompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ResourceIds2.contentContainer;
      LinearLayout contentContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = ResourceIds2.footerContainer;
      LinearLayout footerContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = ResourceIds2.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ResourceIds2.guideline;
      Guideline guideline = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = ResourceIds2.closeIcon;
      ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = ResourceIds2.overlayView;
      View overlayView = ViewBindings.findChildViewById(rootView, id);
      if (overlayView == null) {
        break missingId;
      }

      id = ResourceIds2.separatorView;
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = ResourceIds2.itemContainer;
      ConstraintLayout itemContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (itemContainer == null) {
        break missingId;
      }

      id = ResourceIds2.labelView;
      TextView labelView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (labelView == null) {
        break missingId;
      }

      id = ResourceIds2.iconView;
      ImageView iconView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = ResourceIds2.subtitleView;
      TextView subtitleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = ResourceIds2.valueView;
      TextView valueView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      id = ResourceIds2.cardContainer;
      RoundCornerConstraintLayout cardContainer =
          (RoundCornerConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (cardContainer == null) {
        break missingId;
      }

      id = ResourceIds2.actionContainer;
      LinearLayout actionContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = ResourceIds2.contentScrollView;
      ScrollView contentScrollView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (contentScrollView == null) {
        break missingId;
      }

      id = ResourceIds2.logoView;
      ImageView logoView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = ResourceIds2.roundedContainer;
      RoundCornerFrameLayout roundedContainer =
          (RoundCornerFrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (roundedContainer == null) {
        break missingId;
      }

      id = ResourceIds2.footnoteView;
      TextView footnoteView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (footnoteView == null) {
        break missingId;
      }

      // This cast requires the layout's root to be a ConstraintLayout.
      return new PageLayoutBinding((ConstraintLayout) rootView, cardContainer, guideline, closeIcon,
          iconView, contentContainer, contentScrollView, divider, footnoteView, footerContainer,
          actionContainer, itemContainer, labelView, logoView, overlayView, roundedContainer,
          separatorView, subtitleView, titleView, valueView);
    }
    // getResourceName turns the numeric ID back into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
