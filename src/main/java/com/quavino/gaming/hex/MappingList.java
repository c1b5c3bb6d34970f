/*
 * A list of key-mapping configs that accepts only KeyMappingConfig elements in contains, indexOf,
 * lastIndexOf and remove, and decides from those configs whether the local mouse may be used.
 */
package com.quavino.gaming.hex;

import com.zy16163.cloudphone.core.ObjectUtil;

import java.util.ArrayList;

public final class MappingList extends ArrayList<KeyMappingConfig> {
    public boolean contains(KeyMappingConfig obj) {
        return super.contains(obj);
    }

    /**
     * Any other type gives false or -1 at once, without comparing against the elements.
     */
    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof KeyMappingConfig)
            return contains((KeyMappingConfig) obj);
        return false;
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(KeyMappingConfig obj) {
        return super.indexOf(obj);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof KeyMappingConfig)
            return indexOf((KeyMappingConfig) obj);
        return -1;
    }

    // The local mouse is used only if no mapping asks for remote mode or disables it.
    public final boolean isLocalMouse() {
        int size = size();
        for (int i = 0; i < size; i++) {
            KeyMappingConfig event = get(i);
            GameSettings mapping = event.getMMapping();
            // A config without a mapping gives null, which is not TRUE, so the loop moves on to
            // the next config.
            if (ObjectUtil.areEqual(mapping != null ? mapping.getRemoteMode() : null, Boolean.TRUE))
                return false;
            mapping = event.getMMapping();
            if (ObjectUtil.areEqual(mapping != null ? mapping.getAndroidDisableLocalMouse() : null, Boolean.TRUE))
                return false;
        }
        return true;
    }

    public int lastIndexOf(KeyMappingConfig obj) {
        return super.lastIndexOf(obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof KeyMappingConfig)
            return lastIndexOf((KeyMappingConfig) obj);
        return -1;
    }

    /**
     * Removes by position and returns the removed config, unlike remove(Object), which returns a
     * boolean.
     */
    public final KeyMappingConfig removeItem(int i) {

        return removeAt(i);
    }

    public boolean remove(KeyMappingConfig obj) {
        return super.remove(obj);
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof KeyMappingConfig)
            return remove((KeyMappingConfig) obj);
        return false;
    }

    /**
     * Calls the int overload of ArrayList.remove, so it removes by index, not by value.
     */
    public KeyMappingConfig removeAt(int i) {
        return super.remove(i);
    }

    @Override
    public final int size() {
        return getSize();
    }
}
