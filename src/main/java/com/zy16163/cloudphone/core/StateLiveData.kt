package com.zy16163.cloudphone.core

import androidx.lifecycle.MutableLiveData

/** Live data set from any thread: on the main thread at once, else posted to it. */
class StateLiveData<T> : MutableLiveData<T>() {
    fun update(value: T) {
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) setValue(value) else postValue(value)
    }

    fun current(): T? = value
}
