/*
 * Registers each activity with the payment context when created and removes it when destroyed, so
 * finishActivities can close it while it lives.
 */
package com.netease.nepaggregate.sdk;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NEPAggregatePayContext.getInstance().addCloseable(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NEPAggregatePayContext.getInstance().removeCloseable(this);
    }
}
