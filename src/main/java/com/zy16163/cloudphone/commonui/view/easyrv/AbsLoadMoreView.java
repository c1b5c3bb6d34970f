/*
 * EasyRecyclerView drives these states. It calls showNormal, showLoading, showNoMore or showError
 * to mirror its load-more state, and both the idle and normal states map to showNormal. It sets
 * the retry listener when the view is installed. Subclasses only render each state and report taps
 * on the error state to the listener.
 */
package com.zy16163.cloudphone.commonui.view.easyrv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zy16163.cloudphone.core.RetryListener;

/**
 * The footer an EasyRecyclerView shows below its rows while paging: one look per load-more state.
 */
public abstract class AbsLoadMoreView extends FrameLayout {

    public AbsLoadMoreView(Context context) {
        this(context, null);
    }

    public AbsLoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener is called when the user taps the error state to load the page again.
     */
    public abstract void setOnRetryListener(RetryListener retryListener);

    /** More pages may follow; nothing is loading. */
    public abstract void showNormal();

    public abstract void showLoading();

    public abstract void showNoMore();

    public abstract void showError();
}
