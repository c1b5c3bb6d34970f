/*
 * Gives typed, non-null references to the views of the input dialog layout. inflate builds the
 * layout from ItemLayoutIds.inputDialog and hands the root to bind. bind looks up thirteen child
 * views by id, one after another, and passes them to the private constructor. The first id with no
 * view stops the lookups and raises a NullPointerException naming that id, so a binding exists
 * only when every view was found.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.RoundCornerConstraintLayout;

public final class InputDialogBinding {

  /**
   * Returned by getRoot. bind casts the view it is given to ConstraintLayout, so a root of any
   * other type throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final RoundCornerConstraintLayout titleCard;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final RoundCornerConstraintLayout contentCard;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView valueLabel;

  @NonNull
  public final TextView hintLabel;

  @NonNull
  public final RoundCornerConstraintLayout footerCard;

  @NonNull
  public final TextView confirmLabel;

  @NonNull
  public final TextView cancelLabel;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final Button submitButton;

  private InputDialogBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerView,
      @NonNull RoundCornerConstraintLayout titleCard, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull RoundCornerConstraintLayout contentCard,
      @NonNull TextView nameLabel, @NonNull TextView valueLabel, @NonNull TextView hintLabel,
      @NonNull RoundCornerConstraintLayout footerCard, @NonNull TextView confirmLabel,
      @NonNull TextView cancelLabel, @NonNull EditText inputField, @NonNull Button submitButton) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.titleCard = titleCard;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.contentCard = contentCard;
    this.nameLabel = nameLabel;
    this.valueLabel = valueLabel;
    this.hintLabel = hintLabel;
    this.footerCard = footerCard;
    this.confirmLabel = confirmLabel;
    this.cancelLabel = cancelLabel;
    this.inputField = inputField;
    // Private, so instances come only from bind after every lookup succeeded.
    this.submitButton = submitButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the root's layout parameters from the layout
   * file are not applied against any container.
   */
  @NonNull
  public static InputDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the root is added afterwards only when asked, so the returned view
    // is always the layout root. With attachToParent true, a null parent fails at addView.
    View root = inflater.inflate(ItemLayoutIds.inputDialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputDialogBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below. The success path
    // returns from inside, so the code after the block runs only when a view is missing.
    missingId: {
      id = ViewIds.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = ViewIds.titleCard;
      // A view that has the id but another type throws ClassCastException here, rather than the
      // missing-view exception.
      RoundCornerConstraintLayout titleCard = (RoundCornerConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleCard == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.contentCard;
      RoundCornerConstraintLayout contentCard = (RoundCornerConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentCard == null) {
        break missingId;
      }

      id = ViewIds.nameLabel;
      TextView nameLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = ViewIds.valueLabel;
      TextView valueLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (valueLabel == null) {
        break missingId;
      }

      id = ViewIds.hintLabel;
      TextView hintLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hintLabel == null) {
        break missingId;
      }

      id = ViewIds.footerCard;
      RoundCornerConstraintLayout footerCard = (RoundCornerConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (footerCard == null) {
        break missingId;
      }

      id = ViewIds.confirmLabel;
      TextView confirmLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (confirmLabel == null) {
        break missingId;
      }

      id = ViewIds.cancelLabel;
      TextView cancelLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (cancelLabel == null) {
        break missingId;
      }

      id = ViewIds.inputField;
      EditText inputField = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (inputField == null) {
        break missingId;
      }

      id = ViewIds.submitButton;
      Button submitButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      return new InputDialogBinding((ConstraintLayout) rootView, dividerView, titleCard, titleText,
          subtitleText, contentCard, nameLabel, valueLabel, hintLabel, footerCard, confirmLabel,
          cancelLabel, inputField, submitButton);
    }
    // Example: with titleText absent, id still holds ViewIds.titleText, and getResourceName turns
    // it into its package:type/entry name for the message. The views already found are discarded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
