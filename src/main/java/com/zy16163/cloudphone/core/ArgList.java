/*
 * Collects call arguments in order and flattens containers into single elements. spread appends
 * the elements of an array, Collection, Iterable or Iterator one by one, ignores null, and throws
 * UnsupportedOperationException for any other type. add appends one object as is, even null.
 */
package com.zy16163.cloudphone.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class ArgList {

    private final ArrayList<Object> items;

    public ArgList(int size) {
        items = new ArrayList<>(size);
    }

    public void spread(Object o) {
        if (o == null) return;
        if (o instanceof Object[]) {
            Object[] arr = (Object[]) o;
            if (arr.length > 0) {        //大小为0就不浪费时间了
                items.ensureCapacity(items.size() + arr.length);
                Collections.addAll(items, arr);
            }
        } else if (o instanceof Collection) {
            items.addAll((Collection<?>) o);
        } else if (o instanceof Iterable) {
            for (Object obj : (Iterable<?>) o) items.add(obj);
        } else {
            if (!(o instanceof Iterator)) {
                RuntimeException t = new UnsupportedOperationException("Don't know how to spread " + o.getClass());
                throw t;
            }
            // Consumes the iterator, so the caller cannot traverse it again.
            Iterator<?> it = (Iterator<?>) o;
            while (it.hasNext()) items.add(it.next());
        }
    }

    public void add(Object object) {
        items.add(object);
    }

    public int size() {
        return items.size();
    }

    /**
     * Same contract as ArrayList.toArray: the given array is filled if it is big enough, otherwise
     * a new one is returned.
     */
    public Object[] toArray(Object[] arr) {
        return items.toArray(arr);
    }
}
