/*
 * Footer for a paged list that switches among three stacked 56dp text rows (loading, load failure,
 * end of data) or hides all of them. Each show method leaves at most one row visible. Tapping the
 * failure row switches to loading and calls the RetryListener. Every showNormal call after the one
 * made during construction asks loadMoreListener for the next page, so that field must be set
 * before the owner first calls showNormal.
 */
package com.zy16163.cloudphone.plugin.filemanager;

import static com.zy16163.cloudphone.core.ExtFunctionsKt.getDrawable2;
import static com.zy16163.cloudphone.core.ExtFunctionsKt.intDpToPx;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zy16163.cloudphone.core.ColorIds;
import com.zy16163.cloudphone.core.LoadMoreListener;
import com.zy16163.cloudphone.core.PopupBackground;
import com.zy16163.cloudphone.core.RetryListener;
import com.zy16163.cloudphone.commonui.view.easyrv.AbsLoadMoreView;

public class FileManagerLoadMoreView extends AbsLoadMoreView {

    /**
     * The three rows share one FrameLayout slot, each MATCH_PARENT wide and 56dp high, so
     * visibility alone decides which one is seen.
     */
    private TextView loadingView;
    private TextView failedView;
    private TextView endView;

    private RetryListener retryListener;

    /**
     * Starts true, so the showNormal call at the end of the constructor only clears it; each later
     * showNormal triggers a load.
     */
    private Boolean initialized = true;

    public FileManagerLoadMoreView(Context context) {
        this(context, null);
    }

    public FileManagerLoadMoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FileManagerLoadMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackground(getDrawable2(PopupBackground.BACKGROUND));

        loadingView = new TextView(context);
        loadingView.setText("加载中...");
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        loadingView.setTextColor(ContextCompat.getColor(context, ColorIds.TEXT));
        FrameLayout.LayoutParams loadingLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, intDpToPx(56));
        loadingLP.gravity = Gravity.CENTER_HORIZONTAL;
        addView(loadingView, loadingLP);

        failedView = new TextView(context);
        failedView.setText("加载失败，请点击重试");
        failedView.setGravity(Gravity.CENTER);
        // Starts GONE; the constructor's final showNormal also hides the loading row, so the
        // footer begins empty.
        failedView.setVisibility(View.GONE);
        failedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        failedView.setTextColor(ContextCompat.getColor(context, ColorIds.TEXT));
        // Switching to loading first hides this row, so a second tap cannot call onRetry again
        // until the owner shows the error state again; with no listener set, a tap does nothing.
        failedView.setOnClickListener(v -> {
            if (this.retryListener != null) {
                showLoading();
                this.retryListener.onRetry();
            }
        });
        FrameLayout.LayoutParams failedLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, intDpToPx(56));
        failedLP.gravity = Gravity.CENTER_HORIZONTAL;
        addView(failedView, failedLP);

        endView = new TextView(context);
        endView.setText("已经到底部啦");
        endView.setGravity(Gravity.CENTER);
        endView.setVisibility(View.GONE);
        endView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        endView.setTextColor(ContextCompat.getColor(context, ColorIds.TEXT));
        FrameLayout.LayoutParams endLP = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, intDpToPx(56));
        endLP.gravity = Gravity.CENTER_HORIZONTAL;
        addView(endView, endLP);

        showNormal();
    }

    @Override
    public void setOnRetryListener(RetryListener retryListener) {
        // Only stored here; it is read when the failure row is tapped.
        this.retryListener = retryListener;
    }

    @Override
    public void showError() {
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
        endView.setVisibility(View.GONE);
    }

    @Override
    public void showNoMore() {
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        endView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNormal() {
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        endView.setVisibility(View.GONE);

        // The first call (from the constructor) does not request more data.
        if (!initialized) {
            // Requires loadMoreListener to be assigned before the owner calls showNormal; the call
            // is made without a null check.
            loadMoreListener.onLoadMore();
        } else {
            initialized = false;
        }
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        endView.setVisibility(View.GONE);
    }

    /**
     * Public field the owner assigns directly; it receives one onLoadMore for each showNormal call
     * after construction.
     */
    public LoadMoreListener loadMoreListener;
}
