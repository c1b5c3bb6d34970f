/*
 * View binding for a ConstraintLayout item with two image views and two text views. inflate builds
 * the layout and passes its root to bind. bind looks up each child by ID and either returns a
 * binding holding all four or throws, naming the first ID it could not find.
 */
package com.zy16163.cloudphone.core;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class PageItemBinding2 {
   private final ConstraintLayout rootView;

   public final ImageView firstImage;

   public final ImageView secondImage;

   public final TextView firstText;

   public final TextView secondText;

   private PageItemBinding2(final ConstraintLayout rootView, final ImageView firstImage,
         final ImageView secondImage, final TextView firstText, final TextView secondText) {
      this.rootView = rootView;
      this.firstImage = firstImage;
      this.secondImage = secondImage;
      this.firstText = firstText;
      this.secondText = secondText;
   }

   public ConstraintLayout getRoot() {
      return rootView;
   }

   public static PageItemBinding2 bind(final View view) {
      // Looks up each child view; the first missing one is reported by its resource name.
      int id;
      // Each lookup stores its ID in id before searching, so breaking out leaves id set to the
      // missing view. Checks run in field order, starting with firstImage.
      missingId: {
         id = ViewIds5.firstImage;
         ImageView firstImage = ViewBindings.findChildViewById(view, id);
         if (firstImage == null) {
            break missingId;
         }

         id = ViewIds5.secondImage;
         ImageView secondImage = ViewBindings.findChildViewById(view, id);
         if (secondImage == null) {
            break missingId;
         }

         id = ViewIds5.firstText;
         TextView firstText = ViewBindings.findChildViewById(view, id);
         if (firstText == null) {
            break missingId;
         }

         id = ViewIds5.secondText;
         TextView secondText = ViewBindings.findChildViewById(view, id);
         if (secondText == null) {
            break missingId;
         }

         // The root is cast to ConstraintLayout, so a root of another type fails here with a
         // ClassCastException even when all four children exist.
         return new PageItemBinding2((ConstraintLayout) view, firstImage, secondImage, firstText, secondText);
      }
      // Reached only through a break out of the block above; the name is resolved from the view's
      // own Resources.
      String missingId = view.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }

   public static PageItemBinding2 inflate(final LayoutInflater inflater, final ViewGroup parent,
         final boolean attachToParent) {
      // Inflating against the parent without attaching gives the root the parent's layout params;
      // attaching is then done by hand only when asked.
      View root = inflater.inflate(LayoutIds5.pageItem2, parent, false);
      // parent must be non-null on this path, since addView is called on it directly.
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }
}
