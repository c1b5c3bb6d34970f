/*
 * Computes whether a fragment is actually on screen by combining the parent's visibility, the
 * fragment's own isVisible, and the user-visible hint. Lifecycle, hidden-state, hint and
 * view-attach events all call checkVisibility, which recomputes the real state only when the
 * requested value differs from the cached one. On a change, it fires onFirstVisible once per view
 * lifetime, then notifies the single external listener and every child VisibleFragment registered
 * in onAttach, and each child recomputes its own state in turn.
 */
package com.zy16163.cloudphone.plugin.export;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zy16163.cloudphone.core.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * 可见的Fragment：其可见性不能只看fragment自身的可见性，还要看父Fragment（或Activity）的可见性和用户可见提示。
 */
public class VisibleFragment extends Fragment implements VisibilityListener, View.OnAttachStateChangeListener {
    /**
     * Set by onStart and onStop; used only when the fragment has no parent fragment.
     */
    private boolean activityVisible = false;

    private boolean visible = false;

    /**
     * Reset in onDestroyView and onDestroy, so onFirstVisible fires again the first time a
     * recreated view becomes visible.
     */
    private boolean pendingFirstShow = true;

    private Fragment parentFragment;
    private VisibleFragment parentVisibleFragment;
    private VisibilityListener visibilityListener;
    private final List<VisibilityListener> childVisibilityListeners = new ArrayList<>();

    public boolean isCurrentlyVisible() {
        return visible;
    }

    /**
     * Walks up the ancestor chain and returns false at the first ancestor that lacks the
     * user-visible hint or is not visible; reaching the top (null) means all ancestors pass.
     */
    private static boolean isFragmentVisible(Fragment fragment) {
        while (fragment != null) {
            if (!fragment.getUserVisibleHint()) {
                return false;
            }
            if (!fragment.isVisible()) {
                return false;
            }
            fragment = fragment.getParentFragment();
        }
        return true;
    }

    private void checkVisibility(boolean visible) {
        // The argument only says which way the caller expects visibility to move; if it already
        // matches the cached state, nothing is recomputed. Otherwise the real state is derived
        // below, so for example onResume under a hidden parent passes true but still ends with
        // false and no notification.
        if (visible == this.visible) {
            return;
        }
        final boolean parentVisible;
        // A VisibleFragment parent's cached state is preferred over walking the chain, because it
        // already includes that parent's own ancestors and activity state.
        if (parentVisibleFragment != null) {
            parentVisible = parentVisibleFragment.isCurrentlyVisible();
        } else if (parentFragment != null) {
            parentVisible = isFragmentVisible(parentFragment);
        } else {
            parentVisible = activityVisible;
        }
        boolean superVisible = super.isVisible();
        boolean userHint = getUserVisibleHint();
        visible = parentVisible && superVisible && userHint;
        logVisibility("==> checkVisibility = " + visible + "  ( parent = " + parentVisible + ", super = " + superVisible + ", hint = " + userHint + " )");
        if (visible != this.visible) {
            this.visible = visible;
            // onFirstVisible runs before listeners are notified, so subclasses can prepare before
            // children react.
            if (this.visible && pendingFirstShow) {
                pendingFirstShow = false;
                onFirstVisible();
            }
            notifyVisibilityChanged(this.visible);
        }
    }


    @Override
    public void onParentVisibilityChanged(boolean visible) {
        logVisibility("parent onFragmentVisibilityChanged  = " + visible);
        checkVisibility(visible);
    }

    protected void onActivityVisibilityChanged(boolean visible) {
        logVisibility("onActivityVisibilityChanged  = " + visible);
        activityVisible = visible;
        checkVisibility(visible);
    }

    protected void onFirstVisible() {
    }

    protected void notifyVisibilityChanged(boolean visible) {
        if (visibilityListener != null) {
            visibilityListener.onParentVisibilityChanged(visible);
        }
        // The list is iterated over a copy, so children that register or unregister while being
        // notified do not break the loop.
        for (VisibilityListener child : new ArrayList<>(childVisibilityListeners)) {
            child.onParentVisibilityChanged(visible);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentFragment = getParentFragment();
        if (parentFragment instanceof VisibleFragment) {
            parentVisibleFragment = (VisibleFragment) parentFragment;
            // The parent keeps a list of child listeners, so every VisibleFragment child is
            // notified.
            parentVisibleFragment.childVisibilityListeners.add(this);
        }
        // Recomputed as soon as the parent link is known, since the parent may already be visible.
        checkVisibility(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pendingFirstShow = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        pendingFirstShow = true;
    }

    @Override
    public void onDetach() {
        // Only this fragment's own listener is removed on detach; siblings stay registered.
        if (parentVisibleFragment != null) {
            parentVisibleFragment.childVisibilityListeners.remove(this);
        }
        super.onDetach();
        // The check runs before the parent links are cleared because it reads them; a visible
        // fragment therefore reports false to its listeners here.
        checkVisibility(false);
        parentFragment = null;
        parentVisibleFragment = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logVisibility("onHiddenChanged  = " + hidden);
        super.onHiddenChanged(hidden);
        checkVisibility(!hidden);
    }

    @Override
    public void onPause() {
        Logger2.log("VisibleFragment", "onStart");
        super.onPause();
        checkVisibility(false);
    }

    @Override
    public void onResume() {
        Logger2.log("VisibleFragment", "onStart");
        super.onResume();
        checkVisibility(true);
    }

    @Override
    public void onStart() {
        Logger2.log("VisibleFragment", "onStart");
        super.onStart();
        onActivityVisibilityChanged(true);
    }

    @Override
    public void onStop() {
        Logger2.log("VisibleFragment", "onStart");
        super.onStop();
        onActivityVisibilityChanged(false);
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        checkVisibility(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Listening for window attach and detach lets the state follow the view even when no
        // lifecycle callback fires; the listener is removed again when the view detaches.
        view.addOnAttachStateChangeListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        checkVisibility(false);
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        logVisibility("setUserVisibleHint = " + isVisibleToUser);
        // The hint is stored first so that getUserVisibleHint inside checkVisibility returns the
        // new value.
        super.setUserVisibleHint(isVisibleToUser);
        checkVisibility(isVisibleToUser);
    }

    private void logVisibility(String message) {
        Logger2.log("VisibleFragment", getClass().getSimpleName() + " (" + hashCode() + "): " + message);
    }
}
