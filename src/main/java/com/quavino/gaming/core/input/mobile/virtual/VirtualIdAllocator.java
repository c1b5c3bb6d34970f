/*
 * Hands out small integer slots (0 to MAX_POINTER_ID - 1) keyed by a type string, keeping one slot
 * per type until it is freed. The map from type to index and the in-use array are always changed
 * together, so the map's size equals the number of occupied slots. allocate, free, freeAll and
 * pick log their results only when IS_DEV is set.
 */
package com.quavino.gaming.core.input.mobile.virtual;

import android.text.TextUtils;

import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.core.Logger2;

import java.util.ArrayList;
import java.util.HashMap;

public class VirtualIdAllocator {
    public int MAX_POINTER_ID = 10;

    private final HashMap<String, Integer> typeToIndex = new HashMap<>();
    /**
     * Sized from MAX_POINTER_ID's initial value when the object is constructed, because field
     * initializers run in order.
     */
    private final boolean[] pointerInUse = new boolean[MAX_POINTER_ID];

    public int allocate(String type) {
        // Allocating a type that already holds a slot returns that same slot and does not take a
        // second one.
        int last = check(type);
        if (last >= 0) {
            Logger2.warnArgs("allocator", "allocate twice ?!!!", type);
            return last;
        }
        int size = typeToIndex.size();
        // The map size counts occupied slots, so a full table makes allocate return -1.
        if (size >= MAX_POINTER_ID) {
            Logger2.warn("allocator", "allocate fail: type:" + type + ",size:" + size);

            return -1;
        }
        int index = -1;
        // Takes the lowest free slot. For example, with 0, 1 and 2 taken and 1 then freed, the
        // next allocation gets 1.
        for (int i = 0; i < MAX_POINTER_ID; i++) {
            if (!pointerInUse[i]) {
                pointerInUse[i] = true;
                typeToIndex.put(type, i);
                index = i;
                break;
            }
        }
        if (NApi.getIns().IS_DEV) {
            Logger2.info("allocator", "allocate: type:" + type + ", index:" + index);
        }
        return index;
    }

    public int check(String type) {
        Integer index = typeToIndex.get(type);
        return index == null ? -1 : index;
    }

    /**
     * Returns the released index, or -1 when the type held no slot; in that case nothing changes.
     */
    public int free(String type) {
        int index = check(type);
        if (index < 0 || index >= MAX_POINTER_ID) {
            //simply ignore
        } else {
            typeToIndex.remove(type);
            pointerInUse[index] = false;
        }
        if (NApi.getIns().IS_DEV) {
            Logger2.info("allocator", "free: type:" + type + ", index:" + index);
        }
        return index;
    }

    /**
     * Returns the released indices in ascending order and clears every type mapping.
     */
    public ArrayList<Integer> freeAll() {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < MAX_POINTER_ID; i++) {
            if (pointerInUse[i]) {
                pointerInUse[i] = false;
                list.add(i);
            }
        }
        typeToIndex.clear();
        if (NApi.getIns().IS_DEV) {
            Logger2.info("allocator", "freeAll, size:" + TextUtils.join(",", list));
        }
        return list;
    }

    /**
     * Looks up an index the same way as check, without allocating; it returns -1 for an unknown
     * type.
     */
    public int pick(String type) {
        int index = check(type);
        if (NApi.getIns().IS_DEV) {
            Logger2.info("allocator", "pick: type:" + type + ", index:" + index);
        }
        return index;
    }

}
