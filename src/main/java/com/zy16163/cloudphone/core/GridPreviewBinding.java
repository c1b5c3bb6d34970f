/*
 * Holds typed references to four views of the grid preview layout, an EasyRecyclerView, a
 * SmartRefreshLayout and two plain views, plus the ConstraintLayout root. inflate creates the tree
 * and bind resolves the children by ID in order. The holder is built only when all four are
 * present; otherwise bind throws a NullPointerException that names the first missing ID.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView;

public final class GridPreviewBinding {
    private final ConstraintLayout rootView;

    public final EasyRecyclerView recyclerView;

    public final SmartRefreshLayout refreshLayout;

    public final View emptyView;

    public final View topLine;

    private GridPreviewBinding(ConstraintLayout rootView,
                               EasyRecyclerView recyclerView,
                               SmartRefreshLayout refreshLayout,
                               View emptyView,
                               View topLine) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.emptyView = emptyView;
        this.topLine = topLine;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root is returned detached and without container layout
     * parameters.
     */
    public static GridPreviewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GridPreviewBinding inflate(LayoutInflater inflater,
                                             ViewGroup parent,
                                             boolean attachToParent) {
        // Attachment is done by addView after inflation rather than by the inflater; a null parent
        // with attachToParent true fails there.
        View root = inflater.inflate(Layouts.gridPreview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static GridPreviewBinding bind(View rootView) {
        int id;
        // A null lookup breaks out with id left at the ID being searched, which the code after the
        // block turns into the error message.
        missingId: {
            id = Ids.gridPreviewRecyclerView;
            EasyRecyclerView recyclerView = (EasyRecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = Ids.gridPreviewRefreshLayout;
            SmartRefreshLayout refreshLayout = (SmartRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = Ids.gridPreviewEmptyView;
            View emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            id = Ids.gridPreviewTopLine;
            View topLine = ViewBindings.findChildViewById(rootView, id);
            if (topLine == null) {
                break missingId;
            }

            // rootView must be a ConstraintLayout, or this cast throws.
            return new GridPreviewBinding((ConstraintLayout) rootView, recyclerView, refreshLayout,
                    emptyView, topLine);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
