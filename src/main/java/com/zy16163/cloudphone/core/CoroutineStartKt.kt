package com.zy16163.cloudphone.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.resume

// Creates the coroutine, passes it through its interceptor and resumes it with Unit.
public fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) =
    createCoroutineUnintercepted(completion).intercepted().resume(Unit)

// Same as startCoroutine, for a block that runs on the given receiver.
public fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(receiver: R, completion: Continuation<T>) =
    createCoroutineUnintercepted(receiver, completion).intercepted().resume(Unit)
