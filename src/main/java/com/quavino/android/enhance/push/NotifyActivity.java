/*
 * Transient activity that posts a MessageEvent on the global EventBus when created and closes
 * itself as soon as it is resumed.
 */
package com.quavino.android.enhance.push;

import android.app.Activity;
import android.os.Bundle;

import com.netease.android.cloudgame.event.EventBus;

public class NotifyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra yields null when the extra is absent, and the event is posted anyway.
        String msgId = getIntent().getStringExtra("msg_id");
        EventBus.global.post(new MessageEvent(msgId));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Finishing in onResume rather than onCreate lets the activity complete its start before
        // it closes.
        finish();
    }

    public static final class MessageEvent {
        /**
         * The id passed in is not stored, so subscribers can react only to the event arriving.
         */
        public MessageEvent(String msgId) {
        }
    }
}
