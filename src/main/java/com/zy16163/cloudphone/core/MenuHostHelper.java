/*
 * Keeps an ordered list of menu providers, forwards menu creation, preparation, item selection and
 * closing to them, and runs the invalidate callback whenever the list changes. Providers can be
 * added directly or tied to a lifecycle. A lifecycle-tied provider gets an observer entry, kept in
 * a map, that adds or removes it as lifecycle events arrive. Each provider has at most one
 * registered entry, because registering again removes the previous one first.
 */
package com.zy16163.cloudphone.core;

import android.annotation.SuppressLint;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuHostHelper {

    /**
     * Copy-on-write, so providers can add or remove themselves from inside a callback without
     * disturbing the loop in progress.
     */
    private final CopyOnWriteArrayList<MenuCallbacks> menuProviders = new CopyOnWriteArrayList<>();
    private final Map<MenuCallbacks, LifecycleObserverEntry> providerEntries = new HashMap<>();
    private final Runnable invalidateCallback;

    public MenuHostHelper(@NonNull Runnable invalidateCallback) {
        this.invalidateCallback = invalidateCallback;
    }

    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        for (MenuCallbacks menuProvider : menuProviders) {
            menuProvider.onCreateMenu(menu, menuInflater);
        }
    }

    public void onPrepareMenu(@NonNull Menu menu) {
        for (MenuCallbacks menuProvider : menuProviders) {
            menuProvider.onPrepareMenu(menu);
        }
    }

    /**
     * Stops at the first provider that reports the item handled; later providers never see it.
     */
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        for (MenuCallbacks menuProvider : menuProviders) {
            //noinspection SimplifiableIfStatement
            if (menuProvider.onMenuItemSelected(menuItem)) {
                return true;
            }
        }
        return false;
    }

    public void onMenuClosed(@NonNull Menu menu) {
        for (MenuCallbacks menuProvider : menuProviders) {
            menuProvider.onMenuClosed(menu);
        }
    }

    public void addMenuProvider(@NonNull MenuCallbacks menuProvider) {
        // The list does not reject duplicates, so adding the same provider twice dispatches to it
        // twice.
        menuProviders.add(menuProvider);
        invalidateCallback.run();
    }

    /**
     * Adds the provider at once, and removes it together with its observer when the lifecycle
     * reaches ON_DESTROY.
     */
    public void addMenuProvider(@NonNull MenuCallbacks menuProvider,
                                @NonNull LifecycleOwner owner) {
        addMenuProvider(menuProvider);
        Lifecycle lifecycle = owner.getLifecycle();
        LifecycleObserverEntry entry = providerEntries.remove(menuProvider);
        if (entry != null) {
            entry.remove();
        }
        MenuHostHelper helper=this;
        providerEntries.put(menuProvider, new LifecycleObserverEntry(lifecycle,
                (lifecycleOwner, event) -> {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        helper.removeMenuProvider(menuProvider);
                    }
                }));
    }

    /**
     * The provider is not added here. It joins the list on the event that moves up to state
     * (ON_START for STARTED) and leaves on the event moving down from it (ON_STOP), while its
     * observer stays for later restarts. ON_DESTROY removes both.
     */
    @SuppressLint("LambdaLast")
    public void addMenuProvider(final @NonNull MenuCallbacks menuProvider,
                                @NonNull LifecycleOwner owner, final @NonNull Lifecycle.State state) {
        Lifecycle lifecycle = owner.getLifecycle();
        LifecycleObserverEntry entry = providerEntries.remove(menuProvider);
        if (entry != null) {
            entry.remove();
        }
        MenuHostHelper helper=this;
        providerEntries.put(menuProvider, new LifecycleObserverEntry(lifecycle,
                (lifecycleOwner, event) -> {
                    if (event == Lifecycle.Event.upTo(state)) {
                        helper.addMenuProvider(menuProvider);
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        helper.removeMenuProvider(menuProvider);
                    } else if (event == Lifecycle.Event.downFrom(state)) {
                        // Only the list entry is dropped, so a later rise to state can add the
                        // provider back.
                        menuProviders.remove(menuProvider);
                        invalidateCallback.run();
                    }
                }));
    }

    public void removeMenuProvider(@NonNull MenuCallbacks menuProvider) {
        menuProviders.remove(menuProvider);
        LifecycleObserverEntry lifecycleObserverEntry = providerEntries.remove(menuProvider);
        if (lifecycleObserverEntry != null) {
            lifecycleObserverEntry.remove();
        }
        invalidateCallback.run();
    }

    private static class LifecycleObserverEntry {
        @NonNull
        final Lifecycle lifecycle;
        @Nullable
        private LifecycleEventObserver observer;

        LifecycleObserverEntry(@NonNull Lifecycle lifecycle,
                               @Nullable LifecycleEventObserver observer) {
            this.lifecycle = lifecycle;
            this.observer = observer;
            lifecycle.addObserver(observer);
        }

        /**
         * Unregisters the observer from its lifecycle and clears the reference.
         */
        void remove() {
            lifecycle.removeObserver(observer);
            observer = null;
        }
    }
}
