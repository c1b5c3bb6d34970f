/*
 * Binds a LinearLayout made of three included sections, wrapping each in its own section binding.
 * bind finds the header, body and footer views by ID and hands each to that section's bind;
 * inflate creates the tree first and can attach it to a parent.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class SectionListBinding {
    private final LinearLayout root;

    public final HeaderSectionBinding headerSection;

    public final BodySectionBinding bodySection;

    public final FooterSectionBinding footerSection;

    private SectionListBinding(LinearLayout root, HeaderSectionBinding headerSection, BodySectionBinding bodySection,
            FooterSectionBinding footerSection) {
        this.root = root;
        this.headerSection = headerSection;
        this.bodySection = bodySection;
        this.footerSection = footerSection;
    }

    public LinearLayout getRoot() {
        return root;
    }

    /**
     * Each section binding is built as soon as its view is found, before the next section is
     * looked up; if a section view is missing, id still holds its ID and the message names it.
     */
    public static SectionListBinding bind(View rootView) {
        int id = PanelIds.headerSectionId;
        View headerSection = ViewBindings.findChildViewById(rootView, id);
        if (headerSection != null) {
            HeaderSectionBinding headerBinding = HeaderSectionBinding.bind(headerSection);
            id = PanelIds.bodySectionId;
            View bodySection = ViewBindings.findChildViewById(rootView, id);
            if (bodySection != null) {
                BodySectionBinding bodyBinding = BodySectionBinding.bind(bodySection);
                id = PanelIds.footerSectionId;
                View footerSection = ViewBindings.findChildViewById(rootView, id);
                if (footerSection != null) {
                    FooterSectionBinding footerBinding = FooterSectionBinding.bind(footerSection);
                    return new SectionListBinding((LinearLayout) rootView, headerBinding, bodyBinding,
                            footerBinding);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: "
                .concat(rootView.getResources().getResourceName(id)));
    }

    public static SectionListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        View root = inflater.inflate(
                com.zy16163.cloudphone.core.ChatLayoutIds.sectionListLayout, parent, false);
        if (attach) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * With no parent the root is inflated without parent layout parameters and never attached;
     * attach is false here, so addView is never called on the null parent.
     */
    public static SectionListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }
}
