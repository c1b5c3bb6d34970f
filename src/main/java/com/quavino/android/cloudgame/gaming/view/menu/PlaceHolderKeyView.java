/*
 * A slot showing one mapped key: a full-size white centered label, a delete icon in the top-right
 * corner and a centered icon, all hidden until a KeyMappingItem is set. A tap on the delete icon
 * calls the delete listener with this whole view as argument, so one listener can serve many
 * slots.
 */
package com.quavino.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quavino.android.cloudgame.gaming.net.KeyMappingItem;
import com.zy16163.cloudphone.common.DrawableIds;
import com.zy16163.cloudphone.common.JsonConfigProvider;

public class PlaceHolderKeyView extends FrameLayout implements View.OnClickListener {
    public final int iconWidth;
    public final int iconHeight;
    public AppCompatImageView iconView;
    public TextView labelView;
    public AppCompatImageView closeView;
    public OnClickListener deleteListener;

    public PlaceHolderKeyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceHolderKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iconWidth = JsonConfigProvider.dp2px(18.0F);
        iconHeight = JsonConfigProvider.dp2px(27.0F);
        initViews(context);
    }

    public void initViews(Context context) {
        // The frame itself does not take clicks; only the delete icon, which gets a listener
        // below, reacts to taps.
        setClickable(false);
        labelView = new TextView(context);
        labelView.setTextColor(Color.WHITE);
        labelView.setGravity(Gravity.CENTER);
        // Children draw in the order added, so the delete icon and centered icon lie above the
        // label, which fills the frame (-1 is MATCH_PARENT).
        addView(labelView, new LayoutParams(-1, -1));

        closeView = new AppCompatImageView(context);
        closeView.setOnClickListener(this);
        // In the 30 by 30 dp touch area, padding of 14 dp left and bottom and 1 dp top and right
        // leaves a 15 by 15 dp glyph pushed into the top-right corner.
        closeView.setPadding(JsonConfigProvider.dp2px(14.0F), JsonConfigProvider.dp2px(1.0F), JsonConfigProvider.dp2px(1.0F), JsonConfigProvider.dp2px(14.0F));
        closeView.setImageResource(DrawableIds.ic_key_delete);
        addView(closeView, new LayoutParams(JsonConfigProvider.dp2px(30.0F), JsonConfigProvider.dp2px(30.0F), Gravity.END | Gravity.TOP));

        iconView = new AppCompatImageView(context);
        addView(iconView, new LayoutParams(iconWidth, iconHeight, Gravity.CENTER));
        set(false);
    }

    @Override
    public void onClick(final View v) {
        if (null != deleteListener) {
            deleteListener.onClick(this);
        }
    }

    public void set(final KeyMappingItem item) {
        updateItem(item);
    }

    /**
     * The argument is ignored; any call clears the slot like updateItem(null).
     */
    public void set(boolean isSwitchable) {
        updateItem(null);
    }

    public void setOnDeleteListener(final OnClickListener listener) {
        this.deleteListener = listener;
    }

    public void updateItem(final KeyMappingItem item) {
        if (null != item) {
            iconView.setVisibility(VISIBLE);
            labelView.setVisibility(VISIBLE);
            closeView.setVisibility(VISIBLE);
            // Type 10 names go through getGamePadKeyName, others show as they are; a null or empty
            // result gives an empty label, and the icon drawable is cleared either way.
            String keyName = item.type() != 10 ? item.name : getGamePadKeyName(item.name);
            if (!TextUtils.isEmpty(keyName)) {
                iconView.setImageDrawable(null);
                labelView.setText(keyName);
            } else {
                iconView.setImageDrawable(null);
                labelView.setText("");
            }
        } else {
            iconView.setVisibility(GONE);
            labelView.setVisibility(GONE);
            closeView.setVisibility(GONE);
        }
    }

    private String getGamePadKeyName(final String name) {
        // For example button_a becomes A, while button_start and button_back get no label; name
        // must not be null, and toUpperCase uses the default locale.
        if (name.equals("button_start") || name.equals("button_back")) {
            return "";
        }
        return name.replace("button_", "").toUpperCase();
    }
}
