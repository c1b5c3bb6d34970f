/*
 * View binding for the groupPanel layout, whose ConstraintLayout root must hold ten children: a
 * handle image, a button, an info label, a recycler list, a loader, a top-up text, a frame, a
 * group list and two linear layouts. bind resolves them in a fixed order and fails on the first
 * one it cannot find. inflate creates the layout and hands it to bind. Callers reach the children
 * through the public final fields and the root through getRoot.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.CompatTextView;
import com.zy16163.cloudphone.commonui.view.LoaderLayout;
import com.zy16163.cloudphone.commonui.view.SwitchImageView;
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView;
import com.zy16163.cloudphone.plugin.device.view.GroupListView;

public final class GroupPanelBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SwitchImageView ivUpHandle;

  @NonNull
  public final Button empty;

  @NonNull
  public final TextView info;

  @NonNull
  public final EasyRecyclerView rvItems;

  @NonNull
  public final LoaderLayout status;

  @NonNull
  public final CompatTextView topUp;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final GroupListView topList;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final LinearLayout header;

  /**
   * Only bind calls this private constructor, and only after every lookup has succeeded, so no
   * field is ever null.
   */
  private GroupPanelBinding(@NonNull ConstraintLayout rootView, @NonNull SwitchImageView ivUpHandle,
      @NonNull Button empty, @NonNull TextView info, @NonNull EasyRecyclerView rvItems,
      @NonNull LoaderLayout status, @NonNull CompatTextView topUp, @NonNull FrameLayout topFrame,
      @NonNull GroupListView topList, @NonNull LinearLayout content, @NonNull LinearLayout header) {
    this.rootView = rootView;
    this.ivUpHandle = ivUpHandle;
    this.empty = empty;
    this.info = info;
    this.rvItems = rvItems;
    this.status = status;
    this.topUp = topUp;
    this.topFrame = topFrame;
    this.topList = topList;
    this.content = content;
    this.header = header;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupPanelBinding bind(@NonNull View rootView) {
      // id tracks the lookup in progress. After a break, the error therefore names exactly the
      // view that could not be found.
      int id;
      missingId:
      {
          // Lookups run in this order and stop at the first failure. If both status and header are
          // absent, only status is reported.
          id = ViewIds.ivUpHandle;
          SwitchImageView ivUpHandle = (SwitchImageView) ViewBindings.findChildViewById(rootView, id);
          if(ivUpHandle == null) {
              break missingId;
          }

          id = ViewIds.empty;
          Button empty = (Button) ViewBindings.findChildViewById(rootView, id);
          if(empty == null) {
              break missingId;
          }

          id = ViewIds.info;
          TextView info = (TextView) ViewBindings.findChildViewById(rootView, id);
          if(info == null) {
              break missingId;
          }

          id = ViewIds.rvItems;
          EasyRecyclerView rvItems = (EasyRecyclerView) ViewBindings.findChildViewById(rootView, id);
          if(rvItems == null) {
              break missingId;
          }

          id = ViewIds.status;
          LoaderLayout status = (LoaderLayout) ViewBindings.findChildViewById(rootView, id);
          if(status == null) {
              break missingId;
          }

          id = ViewIds.topUp;
          CompatTextView topUp = (CompatTextView) ViewBindings.findChildViewById(rootView, id);
          if(topUp == null) {
              break missingId;
          }

          id = ViewIds.topFrame;
          FrameLayout topFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
          if(topFrame == null) {
              break missingId;
          }

          id = ViewIds.topList;
          GroupListView topList = (GroupListView) ViewBindings.findChildViewById(rootView, id);
          if(topList == null) {
              break missingId;
          }

          id = ViewIds.content;
          LinearLayout content = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
          if(content == null) {
              break missingId;
          }

          id = ViewIds.header;
          LinearLayout header = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
          if(header == null) {
              break missingId;
          }

          // The root cast requires the layout root to be a ConstraintLayout; otherwise a
          // ClassCastException is thrown.
          return new GroupPanelBinding(
          (ConstraintLayout) rootView,
          ivUpHandle,
          empty,
          info,
          rvItems,
          status,
          topUp,
          topFrame,
          topList,
          content,
          header
          );
      }

      // This point is reached only through a break, so id is the first child that
      // findChildViewById returned null for.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static GroupPanelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches here. attachToParent is honored below through addView, which
    // needs a non-null parent.
    View root = inflater.inflate(LayoutIds.groupPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
