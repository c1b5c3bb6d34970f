/*
 * Hooks that mirror the host Activity lifecycle, plus onActivityResult, whose Intent must not be
 * null.
 */
package com.quavino.gaming.api.handler;

import android.content.Intent;

import androidx.annotation.NonNull;

public interface ILifeCycleHandler {
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(final int requestCode, final int resultCode, @NonNull final Intent data);
}
