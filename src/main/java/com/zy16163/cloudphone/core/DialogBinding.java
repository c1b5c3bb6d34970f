/*
 * Binds the dialog layout's views to typed fields so callers can reach them without repeated
 * lookups. inflate builds the layout and hands its root to bind. bind looks up each of the eight
 * required children by id in a fixed order and fails on the first one that is absent. The object
 * only holds references and changes no view.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class DialogBinding {
  /**
   * The root stays private and is reached through getRoot, while the child views are public final
   * fields.
   */
  private final ConstraintLayout rootView;

  public final LinearLayout actionLayout;

  public final TextView titleText;

  public final TextView messageText;

  public final TextView detailText;

  public final View divider;

  public final Button confirmButton;

  public final TextView cancelText;

  public final TextView footerText;

  private DialogBinding(ConstraintLayout rootView, LinearLayout actionLayout,
      TextView titleText, TextView messageText, TextView detailText,
      View divider, Button confirmButton, TextView cancelText,
      TextView footerText) {
    this.rootView = rootView;
    this.actionLayout = actionLayout;
    this.titleText = titleText;
    this.messageText = messageText;
    this.detailText = detailText;
    this.divider = divider;
    this.confirmButton = confirmButton;
    this.cancelText = cancelText;
    this.footerText = footerText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static DialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false so the parent only supplies layout parameters. Attaching,
    // when asked, is done by addView below, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(ItemLayoutIds.dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogBinding bind(View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id holding the missing view's
    // id. For example, if the title is absent the block stops at ViewIds.dialogTitle and the later
    // lookups never run.
    missingId: {
      id = ViewIds.dialogActions;
      LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionLayout == null) {
        break missingId;
      }

      id = ViewIds.dialogTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.dialogMessage;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = ViewIds.dialogDetail;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = ViewIds.dialogDivider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.dialogConfirm;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = ViewIds.dialogCancel;
      TextView cancelText = ViewBindings.findChildViewById(rootView, id);
      if (cancelText == null) {
        break missingId;
      }

      id = ViewIds.dialogFooter;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other root type fails this cast.
      return new DialogBinding((ConstraintLayout) rootView, actionLayout, titleText, messageText,
          detailText, divider, confirmButton, cancelText, footerText);
    }
    // getResourceName turns the id into its full "package:type/entry" name for the message, and
    // the failure is raised as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
