/*
 * Binds the list page layout's seven required child views to typed fields. inflate delegates to
 * inflateWithParent with no parent, and both end in bind. bind looks up each child by id and
 * throws, naming the first id it does not find.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zy16163.cloudphone.commonui.view.CompatTextView;
import com.zy16163.cloudphone.commonui.view.LoaderLayout;
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView;
import com.zy16163.cloudphone.plugin.device.view.GroupListView;

public final class ListPageBinding {
  private final ConstraintLayout rootView;

  public final CompatTextView titleText;

  public final EasyRecyclerView recyclerView;

  public final LoaderLayout loaderLayout;

  public final CompatTextView emptyText;

  public final FrameLayout contentFrame;

  public final GroupListView groupList;

  public final LinearLayout footerLayout;

  private ListPageBinding(ConstraintLayout rootView, CompatTextView titleText,
      EasyRecyclerView recyclerView, LoaderLayout loaderLayout,
      CompatTextView emptyText, FrameLayout contentFrame,
      GroupListView groupList, LinearLayout footerLayout) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.recyclerView = recyclerView;
    this.loaderLayout = loaderLayout;
    this.emptyText = emptyText;
    this.contentFrame = contentFrame;
    this.groupList = groupList;
    this.footerLayout = footerLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root gets no layout parameters from a container, and nothing is
   * attached.
   */
  public static ListPageBinding inflate(LayoutInflater inflater) {
    return inflateWithParent(inflater, null, false);
  }

  public static ListPageBinding inflateWithParent(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only provides layout parameters here. Attaching is done
    // explicitly, so the inflated root is still returned, and attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(ItemLayoutIds.listPage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ListPageBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the id of the first missing view,
    // and the views after it are not searched.
    missingId: {
      id = ViewIds.listTitle;
      CompatTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      EasyRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = ViewIds.loaderLayout;
      LoaderLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (loaderLayout == null) {
        break missingId;
      }

      id = ViewIds.emptyText;
      CompatTextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      id = ViewIds.contentFrame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = ViewIds.groupList;
      GroupListView groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      // footerLayout is found under ViewIds.startPanel, so in this layout that id must belong to a
      // LinearLayout.
      id = ViewIds.startPanel;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast.
      return new ListPageBinding((ConstraintLayout) rootView, titleText, recyclerView, loaderLayout,
          emptyText, contentFrame, groupList, footerLayout);
    }
    // The message carries the full resource name in "package:type/entry" form, resolved from the
    // root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
