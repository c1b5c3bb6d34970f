/*
 * Popup abstraction whose visibility callers control and whose backing ListView they can reach.
 */
package com.zy16163.cloudphone.core;

import android.widget.ListView;

public interface ListPopup {
    void show();

    boolean isShowing();

    void dismiss();

    ListView getListView();
}
