package com.zy16163.cloudphone.core

import android.os.Bundle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class BackStackManager {
    /**
     * Fair lock, so waiting threads get it in arrival order. push and pop take it around their
     * read-modify-write of backStackState.
     */
    private val stateLock = ReentrantLock(true)
    private val backStackState = MutableStateFlow<List<NavBackStackEntry>>(listOf())

    private val transitionState = MutableStateFlow<Set<NavBackStackEntry>>(setOf())

    /**
     * The back stack entries as a [StateFlow], ordered from the oldest entry to the newest.
     */
    val backStackFlow: StateFlow<List<NavBackStackEntry>> = backStackState.asStateFlow()

    var inProgress = false

    val transitionFlow: StateFlow<Set<NavBackStackEntry>> = transitionState.asStateFlow()

    open fun push(backStackEntry: NavBackStackEntry) {
        stateLock.withLock {
            backStackState.value += backStackEntry
        }
    }

    /**
     * Keeps only the entries before [popUpTo]; [popUpTo] and everything after it are removed.
     * [inclusive] is not used.
     */
    open fun pop(popUpTo: NavBackStackEntry, inclusive: Boolean) {
        stateLock.withLock {
            val backQueue: ArrayDeque<NavBackStackEntry> = ArrayDeque(backStackState.value)
            val poppedList = mutableListOf<NavBackStackEntry>()
            for (entry in backQueue) {
                // Entries are matched with equals. If popUpTo is not in the stack, the loop never
                // breaks and every entry is kept.
                if (entry == popUpTo) {
                    break
                } else {
                    poppedList.add(entry)
                }
            }
            backStackState.value = poppedList
        }
    }

    abstract fun createBackStackEntry(destination: NavDestination, arguments: Bundle?): NavBackStackEntry

    open fun markAsTransitionDone(entry: NavBackStackEntry) {
        // The value is a set, so marking the same entry again changes nothing.
        transitionState.value += entry
    }

    // Replaces the topmost entry with the given one.
    open fun replaceTop(backStackEntry: NavBackStackEntry) {
        // Throws NoSuchElementException when the stack is empty.
        backStackState.value = backStackState.value - backStackState.value.last() + backStackEntry
    }
}
