/*
 * View binding for the marqueeItem layout, whose ConstraintLayout root holds an ImageView
 * ivMarqueeIcon and a MarqueeTextView tvMarqueeText. bind checks the icon first and then the text,
 * and throws naming the first id it cannot find. inflate is the only factory besides bind, and it
 * always takes a parent argument, which may be null.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.MarqueeTextView;

public final class MarqueeItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivMarqueeIcon;

  @NonNull
  public final MarqueeTextView tvMarqueeText;

  private MarqueeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivMarqueeIcon, @NonNull MarqueeTextView tvMarqueeText) {
    this.rootView = rootView;
    this.ivMarqueeIcon = ivMarqueeIcon;
    this.tvMarqueeText = tvMarqueeText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarqueeItemBinding bind(@NonNull View rootView) {
      int id;
      // The labeled block is left early when a view is not found, with id still holding that
      // view's id.
      missingId:
      {
          id = ViewIds.ivMarqueeIcon;
          ImageView ivMarqueeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
          if(ivMarqueeIcon == null) {
              break missingId;
          }

          id = ViewIds.tvMarqueeText;
          MarqueeTextView tvMarqueeText = (MarqueeTextView) ViewBindings.findChildViewById(rootView, id);
          if(tvMarqueeText == null) {
              break missingId;
          }

          return new MarqueeItemBinding(
          (ConstraintLayout) rootView,
          ivMarqueeIcon,
          tvMarqueeText
          );
      }

      // Reached only after a break. For example, a layout without the text view produces a message
      // ending in that view's resource name.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static MarqueeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Setting attachToParent to true with a null parent fails in addView.
    View root = inflater.inflate(LayoutIds.marqueeItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
