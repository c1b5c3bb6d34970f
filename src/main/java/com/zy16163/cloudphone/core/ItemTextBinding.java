/*
 * Binds a FrameLayout item layout to its two required child views, a CompatTextView and a TextView
 * caption; inflate creates the layout and hands it to bind, which resolves each child by id and
 * throws if either is absent.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zy16163.cloudphone.commonui.view.CompatTextView;

public final class ItemTextBinding {
    private final FrameLayout rootView;

    public final CompatTextView textView;

    public final TextView caption;

    private ItemTextBinding(FrameLayout rootView, CompatTextView textView,
                            TextView caption) {
        this.rootView = rootView;
        this.textView = textView;
        this.caption = caption;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemTextBinding bind(View rootView) {
        int id;
        // id holds the id currently being looked up, so breaking out of the labeled block leaves
        // it naming the first missing view for the exception below.
        missingId: {
            id = PanelIds.text;
            CompatTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = PanelIds.caption;
            TextView caption = ViewBindings.findChildViewById(rootView, id);
            if (caption == null) {
                break missingId;
            }

            return new ItemTextBinding((FrameLayout) rootView, textView, caption);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ItemTextBinding inflate(LayoutInflater inflater, ViewGroup parent,
                                          boolean attachToParent) {
        // Inflated with attachToParent false so the parent only supplies layout params; the view
        // is added manually afterwards, which requires a non-null parent when attachToParent is
        // true.
        View root = inflater.inflate(ChatLayoutIds.itemText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return ItemTextBinding.bind(root);
    }
}
