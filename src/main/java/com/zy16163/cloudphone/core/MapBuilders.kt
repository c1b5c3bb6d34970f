@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.zy16163.cloudphone.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.coroutineName

/**
 * A coroutine that has a result of type [T] produced by the body.
 */
abstract class MapBuilders<T>(
    parentContext: CoroutineContext,
    initParentJob: Boolean,
    active: Boolean
) : JobSupport(active), Continuation<T>, CoroutineScope {
    /**
     * Links to the parent Job only when initParentJob is true. Otherwise this coroutine is not
     * registered as its child.
     */
    init {
        // initialize parent job
        if (initParentJob) initParentJob(parentContext[Job])
    }

    /**
     * The context of the coroutine that it is running in, including this coroutine itself.
     */
    final override val context: CoroutineContext = parentContext + this

    /**
     * The context of this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = context

    /**
     * Prefixes the quoted coroutine name when the context has one.
     */
    override fun nameString(): String =
        context.coroutineName?.let { "\"$it\":${super.nameString()}" } ?: super.nameString()

    /**
     * Invoked with the resulting state when the coroutine is resumed.
     */
    protected open fun onCompleted(state: Any?) {
        afterCompletion(state)
    }

    protected open fun onCancelled(cause: Throwable, handled: Boolean) {

    }

    public final override fun handleCompletionException(exception: Throwable) {
        // Completion exceptions are routed to the handler found in this coroutine's context.
        CoroutineExceptionHandlers.handleCoroutineException(context, exception)
    }

    /**
     * Invoked when the coroutine completes successfully with [value].
     */
    protected open fun onSuccess(value: T) {}


    @Suppress("UNCHECKED_CAST")
    final override fun onCompletionInternal(state: Any?) {
        // An exceptional state goes to onCancelled with its cause and handled flag. Any other
        // state is cast to T as the success value.
        if (state is CompletedExceptionally) onCancelled(state.cause, state.handled)
        else onSuccess(state as T)
    }

    final override fun resumeWith(result: Result<T>) {
        val state = this@MapBuilders.makeCompletingOnce(CompletionState.toState(result))
        // If children are still running, completion finishes later, so onCompleted is not called
        // here.
        if (state === JobSymbols.COMPLETING_WAITING_CHILDREN) return
        onCompleted(state)
    }

    /**
     * Starts this coroutine with the given code [block] and [start] strategy.
     */
    fun <R> startWith(start: CoroutineStart, receiver: R, block: suspend R.() -> T) {
        // Runs block on receiver according to the start strategy, with this coroutine as the
        // completion.
        start(block, receiver, this)
    }

    override fun isActive(): Boolean = super.isActive()

    override fun cancelMessage() = "${DebugStrings.simpleName(this)} was cancelled"
}
