/*
 * Both constants hold R.layout.image_card, so when used as view types they compare equal and name
 * one type.
 */
package com.zy16163.cloudphone.core;

import com.zy16163.cloudphone.R;

/**
 * Layout resources of the image card, also the view type of the new-user intro list.
 */
public final class ViewTypes2 {
    public static final int item_new_user_intro = R.layout.image_card;
    public static final int imageCard = R.layout.image_card;
}
