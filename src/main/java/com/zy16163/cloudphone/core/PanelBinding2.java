/*
 * Binds the panel layout inflated from ItemLayoutIds.panel, holding thirteen child views including
 * a nested ConstraintLayout, two frame containers, two switch images and a group list. inflate
 * hands the root to bind, which looks the views up in declaration order. The binding is built only
 * when all thirteen exist; the first absent id ends the search with a NullPointerException naming
 * it. Fields are final, so a binding always reflects the views found at bind time.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.CompatTextView;
import com.zy16163.cloudphone.commonui.view.SwitchImageView;
import com.zy16163.cloudphone.plugin.device.view.GroupListView;

public final class PanelBinding2 {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  /**
   * A ConstraintLayout inside the root, separate from the root view that getRoot returns.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final CompatTextView messageView;

  @NonNull
  public final FrameLayout frameContainer2;

  /**
   * Found through ViewIds.list. SingleListBinding reads the same id as a LinearLayout from its own
   * layout.
   */
  @NonNull
  public final GroupListView groupList;

  @NonNull
  public final SwitchImageView switchImage;

  @NonNull
  public final LinearLayoutCompat compatLayout;

  @NonNull
  public final View separatorView;

  @NonNull
  public final LinearLayout linearContainer;

  @NonNull
  public final SwitchImageView switchImage2;

  @NonNull
  public final LinearLayout linearContainer2;

  private PanelBinding2(@NonNull ConstraintLayout rootView, @NonNull Button button,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView titleView,
      @NonNull FrameLayout frameContainer, @NonNull CompatTextView messageView,
      @NonNull FrameLayout frameContainer2, @NonNull GroupListView groupList,
      @NonNull SwitchImageView switchImage, @NonNull LinearLayoutCompat compatLayout,
      @NonNull View separatorView, @NonNull LinearLayout linearContainer,
      @NonNull SwitchImageView switchImage2, @NonNull LinearLayout linearContainer2) {
    // Only bind calls this private constructor, after all thirteen views were found, so no field
    // is null.
    this.rootView = rootView;
    this.button = button;
    this.contentLayout = contentLayout;
    this.titleView = titleView;
    this.frameContainer = frameContainer;
    this.messageView = messageView;
    this.frameContainer2 = frameContainer2;
    this.groupList = groupList;
    this.switchImage = switchImage;
    this.compatLayout = compatLayout;
    this.separatorView = separatorView;
    this.linearContainer = linearContainer;
    this.switchImage2 = switchImage2;
    this.linearContainer2 = linearContainer2;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so nothing is attached and the root's layout parameters are not resolved
   * against a container.
   */
  @NonNull
  public static PanelBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PanelBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The third argument is always false; attaching happens by hand below, so inflate returns the
    // layout root. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(ItemLayoutIds.panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PanelBinding2 bind(@NonNull View rootView) {
    // id holds the last id looked up, so a missing view can be named in the exception.
    int id;
    // Any null lookup jumps past the return to the throw, with id still set to the view that was
    // missing.
    missingId: {
      id = ViewIds.button;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      ConstraintLayout contentLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.titleView;
      TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = ViewIds.frameContainer;
      FrameLayout frameContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = ViewIds.messageView;
      CompatTextView messageView = (CompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (messageView == null) {
        break missingId;
      }

      id = ViewIds.frameContainer2;
      FrameLayout frameContainer2 = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameContainer2 == null) {
        break missingId;
      }

      id = ViewIds.list;
      // Example: if the view with ViewIds.list is missing, the six views found before it are
      // dropped and the message names ViewIds.list, not groupList.
      GroupListView groupList = (GroupListView) ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      id = ViewIds.switchImage;
      SwitchImageView switchImage = (SwitchImageView) ViewBindings.findChildViewById(rootView, id);
      if (switchImage == null) {
        break missingId;
      }

      id = ViewIds.compatLayout;
      LinearLayoutCompat compatLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (compatLayout == null) {
        break missingId;
      }

      id = ViewIds.separatorView;
      // Read as a plain View, so any view type with this id is accepted; only its absence fails.
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }

      id = ViewIds.linearContainer;
      LinearLayout linearContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearContainer == null) {
        break missingId;
      }

      id = ViewIds.switchImage2;
      SwitchImageView switchImage2 = (SwitchImageView) ViewBindings.findChildViewById(rootView, id);
      if (switchImage2 == null) {
        break missingId;
      }

      id = ViewIds.linearContainer2;
      LinearLayout linearContainer2 = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (linearContainer2 == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout happens last, so a wrongly typed root fails only
      // after all child lookups succeed.
      return new PanelBinding2((ConstraintLayout) rootView, button, contentLayout, titleView,
          frameContainer, messageView, frameContainer2, groupList, switchImage, compatLayout,
          separatorView, linearContainer, switchImage2, linearContainer2);
    }
    // getResourceName resolves the id to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
