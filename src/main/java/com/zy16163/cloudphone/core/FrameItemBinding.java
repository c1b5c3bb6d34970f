/*
 * View binding for the frameItem layout, whose ConstraintLayout root holds a FrameLayout with id
 * content and a Button with id select. bind looks up both children and throws if either is absent.
 * inflate builds the layout and then passes it to bind.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class FrameItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout content;

  @NonNull
  public final Button select;

  private FrameItemBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout content,
      @NonNull Button select) {
    this.rootView = rootView;
    this.content = content;
    this.select = select;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameItemBinding bind(@NonNull View rootView) {
      int id;
      // Breaking out of this labeled block means the view for the current id was not found. id
      // still holds that id for the error message.
      missingId:
      {
          id = BaseViewIds.content;
          FrameLayout content = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
          if(content == null) {
              break missingId;
          }

          id = BaseViewIds.select;
          Button select = (Button) ViewBindings.findChildViewById(rootView, id);
          if(select == null) {
              break missingId;
          }

          // The root cast throws ClassCastException if the layout root is not a ConstraintLayout.
          return new FrameItemBinding(
          (ConstraintLayout) rootView,
          content,
          select
          );
      }

      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static FrameItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrameItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false still lets the parent supply layout params. Attaching
    // happens below, where a null parent fails on addView.
    View root = inflater.inflate(BaseLayoutIds.frameItem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
