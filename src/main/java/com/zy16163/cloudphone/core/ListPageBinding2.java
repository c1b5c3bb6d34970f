/*
 * Holds typed references to four views of the list page layout, a Button, an EasyRecyclerView, a
 * LoaderLayout and a SmartRefreshLayout, plus the ConstraintLayout root. inflate builds the tree
 * from the layout and bind resolves each child by ID in order. The holder is built only when all
 * four exist; otherwise a NullPointerException names the first missing ID.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zy16163.cloudphone.commonui.view.LoaderLayout;
import com.zy16163.cloudphone.commonui.view.easyrv.EasyRecyclerView;

public final class ListPageBinding2 {
    private final ConstraintLayout rootView;

    public final Button actionButton;

    public final EasyRecyclerView recyclerView;

    public final LoaderLayout loaderLayout;

    public final SmartRefreshLayout refreshLayout;

    private ListPageBinding2(ConstraintLayout rootView, Button actionButton,
            EasyRecyclerView recyclerView, LoaderLayout loaderLayout,
            SmartRefreshLayout refreshLayout) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.recyclerView = recyclerView;
        this.loaderLayout = loaderLayout;
        this.refreshLayout = refreshLayout;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * There is no parentless overload here. The root is inflated unattached and added with addView
     * only when attachToParent is true, so parent must then be non-null.
     */
    public static ListPageBinding2 inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(Layouts.listPage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListPageBinding2 bind(View rootView) {
        int id;
        // id is set before each lookup, so a break out of this labeled block leaves it holding the
        // ID of the first view not found.
        missingId: {
            id = Ids.listPageActionButton;
            Button actionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            id = Ids.listPageRecyclerView;
            EasyRecyclerView recyclerView = (EasyRecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = Ids.listPageLoaderLayout;
            LoaderLayout loaderLayout = (LoaderLayout) ViewBindings.findChildViewById(rootView, id);
            if (loaderLayout == null) {
                break missingId;
            }

            id = Ids.listPageRefreshLayout;
            SmartRefreshLayout refreshLayout = (SmartRefreshLayout) ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            // Requires the root to be a ConstraintLayout; any other root type throws a
            // ClassCastException.
            return new ListPageBinding2((ConstraintLayout) rootView, actionButton, recyclerView,
                    loaderLayout, refreshLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
