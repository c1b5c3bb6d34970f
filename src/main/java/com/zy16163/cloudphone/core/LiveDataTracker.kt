/*
 * Holds a Room database together with a private set of LiveData instances.
 */
package com.zy16163.cloudphone.core

import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import java.util.Collections
import java.util.IdentityHashMap

class LiveDataTracker(private val database: RoomDatabase) {

    // 按对象身份（而非equals）区分的LiveData集合
    private val liveDataSet: MutableSet<LiveData<*>> = Collections.newSetFromMap(IdentityHashMap())
}
