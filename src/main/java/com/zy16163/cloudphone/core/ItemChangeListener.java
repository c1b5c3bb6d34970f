/*
 * Receives one call for each ListItem added and one for each removed.
 */
package com.zy16163.cloudphone.core;

public interface ItemChangeListener {
    void onItemAdded(ListItem item);

    void onItemRemoved(ListItem item);
}
