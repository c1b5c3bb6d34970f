/*
 * onCreateViewHolder makes the holder. onBindPayload is the entry for rows with data: it casts the
 * data to T and hands it to onBindViewHolder. onBind serves rows without data; both bind hooks are
 * empty, so subclasses override the one they need.
 */
package com.zy16163.cloudphone.core;

import android.view.ViewGroup;

import java.util.List;

/**
 * Creates and binds the rows of one view type in a MultiTypeAdapter.
 *
 * @param <VH> the row holder
 * @param <T>  the data the row's DataWrapper carries
 */
public abstract class ItemDelegate<VH extends BaseViewHolder, T> {

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds a row whose DataWrapper carries data.
     */
    public void onBindViewHolder(VH viewHolder, int position, int viewType, T item, List<Object> payloads) {
    }

    /**
     * Binds a row whose DataWrapper carries no data.
     */
    public void onBind(VH viewHolder, int position, int viewType, List<Object> payloads) {
    }

    /**
     * The cast is erased and never fails here; data of the wrong type fails only where the
     * override uses it as T.
     */
    @SuppressWarnings("unchecked")
    public final void onBindPayload(VH viewHolder, int position, int viewType, Object data, List<Object> payloads) {
        onBindViewHolder(viewHolder, position, viewType, (T) data, payloads);
    }
}
