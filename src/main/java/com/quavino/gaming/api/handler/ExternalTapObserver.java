/*
 * Groups two key-input contracts: ObserverCallback reports taps, double clicks and presses, and
 * Observer consumes KeyEvents and can be destroyed.
 */
package com.quavino.gaming.api.handler;

import android.view.KeyEvent;

public class ExternalTapObserver {

    public interface ObserverCallback {
        void onTap(int keyCode);

        void onDoubleClick(int keyCode);

        void onPress(KeyEvent event);

    }


    public interface Observer {
        boolean exec(KeyEvent keyEvent);

        void destroy();
    }
}
