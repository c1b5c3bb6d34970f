/*
 * A button that stands for one key: its key name comes from the layout's key attribute, serves as
 * the label when no text is given, and is posted on the shared event bus as a KeyMappingItem on
 * each tap. Buttons whose key is combinable also subscribe on the bus to combine status events.
 */
package com.quavino.android.cloudgame.gaming.view.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quavino.android.cloudgame.gaming.net.KeyMappingItem;
import com.netease.android.cloudgame.event.EventBus;
import com.zy16163.cloudphone.common.JsonConfigProvider;
import com.zy16163.cloudphone.common.StyleableIds;
import com.zy16163.cloudphone.common.Subscribe;

public final class KeySelectorButton extends androidx.appcompat.widget.AppCompatButton implements View.OnClickListener {
    public final String keyName;

    public KeySelectorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeySelectorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The TypedArray must be recycled right after reading; keyName is null when the key
        // attribute is absent.
        final TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.KeySelectorButton);
        keyName = ta.getString(StyleableIds.KeySelectorButton_key);
        ta.recycle();

        this.setOnClickListener(this);

        if (TextUtils.isEmpty(this.getText())) {
            this.setText(keyName);
        }

        // Registration happens once, at construction, and only for combinable keys;
        // onDetachedFromWindow tests the same condition, so it unregisters exactly the buttons
        // registered here.
        if (!TextUtils.isEmpty(keyName) && JsonConfigProvider.isCombinableKey(keyName)) {
            EventBus.instance.register(this);
        }
    }

    @Subscribe("watch Key selector combine status change")
    public void on(CombineStatusEvent e) {
        throw null;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onClick(final View view) {
        EventBus.instance.post(new KeyMappingItem(keyName));
    }

    @Override
    public void onDetachedFromWindow() {
        if (!TextUtils.isEmpty(keyName) && JsonConfigProvider.isCombinableKey(keyName)) {
            EventBus.instance.unregister(this);
        }
        super.onDetachedFromWindow();
    }

    public static final class CombineStatusEvent {

    }
}
