/*
 * Holds one load-more state and mirrors it on the footer. In the normal state, reaching the footer
 * switches to loading and calls the listener once, whether by scrolling or right after the state
 * is set to normal. No further page loads until the caller sets normal again. The footer is placed
 * only in a HeaderFooterRecyclerAdapter, and it moves with setAdapter and setLoadMoreView.
 */
package com.zy16163.cloudphone.commonui.view.easyrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zy16163.cloudphone.core.HeaderFooterRecyclerAdapter;
import com.zy16163.cloudphone.core.LoadMoreListener;

/**
 * A RecyclerView that pages: its load-more view is added as the adapter's last footer, and when
 * that footer scrolls into view while more pages may follow, the load-more listener is called.
 */
public class EasyRecyclerView extends RecyclerView {

    /** Nothing to load yet (before the first page, or an empty list); the footer stays blank. */
    public static final int LOAD_MORE_IDLE = 0;
    /** More pages may follow; reaching the footer loads the next one. */
    public static final int LOAD_MORE_NORMAL = 1;
    /**
     * A page request is under way; scrolling requests nothing more.
     */
    public static final int LOAD_MORE_LOADING = 2;
    /**
     * The last page was reached; scrolling requests nothing.
     */
    public static final int LOAD_MORE_NO_MORE = 3;
    /**
     * The last request failed; the footer's retry listener sets loading and calls the listener
     * again.
     */
    public static final int LOAD_MORE_ERROR = 4;

    /**
     * Tells whether the list is being refreshed; no page is loaded meanwhile.
     */
    public interface RefreshChecker {
        boolean isRefreshing();
    }

    private AbsLoadMoreView loadMoreView;
    private LoadMoreListener loadMoreListener;
    private RefreshChecker refreshChecker;
    /**
     * Starts idle, so nothing loads until the caller sets LOAD_MORE_NORMAL.
     */
    private int loadMoreState = LOAD_MORE_IDLE;

    public EasyRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public EasyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll; checkLoadMore returns early unless the state is normal.
                checkLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        // Taken off the old adapter first, so that adapter no longer lists the view as a row.
        if (old instanceof HeaderFooterRecyclerAdapter && loadMoreView != null) {
            ((HeaderFooterRecyclerAdapter<?, ?>) old).removeFooter(loadMoreView);
        }
        super.setAdapter(adapter);
        // With any other adapter type no footer is added, so the footer never attaches and no page
        // ever loads.
        addLoadMoreFooter();
    }

    public AbsLoadMoreView getLoadMoreView() {
        return loadMoreView;
    }

    public void setLoadMoreView(AbsLoadMoreView view) {
        Adapter adapter = getAdapter();
        if (adapter instanceof HeaderFooterRecyclerAdapter && loadMoreView != null) {
            ((HeaderFooterRecyclerAdapter<?, ?>) adapter).removeFooter(loadMoreView);
        }
        loadMoreView = view;
        if (view != null) {
            // These are RecyclerView.LayoutParams, because the view becomes a row of this list.
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The error tap loads again directly, without waiting for a scroll.
            view.setOnRetryListener(() -> {
                setLoadMoreState(LOAD_MORE_LOADING);
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            });
            // Shows the current state at once, for example loading when the view is installed
            // during a request.
            showLoadMoreState();
            addLoadMoreFooter();
        }
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnRefreshChecker(RefreshChecker checker) {
        refreshChecker = checker;
    }

    public int getLoadMoreState() {
        return loadMoreState;
    }

    /**
     * Shows the state on the load-more view; in the normal state the next page loads at once if
     * the footer is already on screen.
     */
    public void setLoadMoreState(int state) {
        loadMoreState = state;
        showLoadMoreState();
        if (state == LOAD_MORE_NORMAL) {
            // Posted, so the check runs after the caller returns; for example, a first page of 5
            // rows that leaves the footer on screen loads page 2 without a scroll.
            post(this::checkLoadMore);
        }
    }

    private void showLoadMoreState() {
        if (loadMoreView == null) {
            return;
        }
        // IDLE, NORMAL and any unknown value share the default branch, which calls showNormal.
        switch (loadMoreState) {
            case LOAD_MORE_LOADING:
                loadMoreView.showLoading();
                break;
            case LOAD_MORE_NO_MORE:
                loadMoreView.showNoMore();
                break;
            case LOAD_MORE_ERROR:
                loadMoreView.showError();
                break;
            default:
                loadMoreView.showNormal();
                break;
        }
    }

    private void addLoadMoreFooter() {
        Adapter adapter = getAdapter();
        if (adapter instanceof HeaderFooterRecyclerAdapter && loadMoreView != null) {
            ((HeaderFooterRecyclerAdapter<?, ?>) adapter).addFooter(loadMoreView);
        }
    }

    private void checkLoadMore() {
        if (loadMoreState != LOAD_MORE_NORMAL || loadMoreListener == null || loadMoreView == null) {
            return;
        }
        // The footer is on screen only while it is attached as a row of this list.
        if (loadMoreView.getParent() != this) {
            return;
        }
        // A refresh blocks paging but leaves the state normal, so the next scroll after the
        // refresh ends can load.
        if (refreshChecker != null && refreshChecker.isRefreshing()) {
            return;
        }
        // Set to loading before the listener runs, so a scroll in the meantime can't request the
        // same page twice.
        setLoadMoreState(LOAD_MORE_LOADING);
        loadMoreListener.onLoadMore();
    }
}
