/*
 * Renders each footer state as the text of one centred TextView, 48dp high, and only the error
 * state makes a tap do anything. showError sets the error flag and every other show call clears
 * it. The click handler switches to the loading text itself before calling the retry listener.
 */
package com.zy16163.cloudphone.commonui.view.easyrv;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zy16163.cloudphone.core.RetryListener;

import static com.zy16163.cloudphone.core.ExtFunctionsKt.intDpToPx;

/**
 * A one-line text footer: "加载中...", "没有更多了", or a tappable "加载失败，点击重试".
 */
public class ClassicLoadMoreView extends AbsLoadMoreView {

    private final TextView textView;
    private RetryListener retryListener;
    private boolean error;

    public ClassicLoadMoreView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setOnClickListener(v -> {
            // Without a listener, an error tap does nothing and the error text stays.
            if (error && retryListener != null) {
                // Switches to the loading text before the listener runs; EasyRecyclerView's
                // listener then sets the same state again.
                showLoading();
                retryListener.onRetry();
            }
        });
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, intDpToPx(48)));
        showNormal();
    }

    @Override
    public void setOnRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void showNormal() {
        error = false;
        textView.setText("");
    }

    @Override
    public void showLoading() {
        error = false;
        textView.setText("加载中...");
    }

    @Override
    public void showNoMore() {
        error = false;
        textView.setText("没有更多了");
    }

    @Override
    public void showError() {
        error = true;
        textView.setText("加载失败，点击重试");
    }
}
