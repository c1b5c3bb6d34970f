package com.zy16163.cloudphone.core

/**
 * View types of list rows, stored as DataWrapper.type by the presenters and used by the adapters to
 * pick the delegate that binds the row.
 */
object ItemType2 {
    /** A device row. */
    const val DEVICE = 1

    /** A device row inside a group's device list (the in-game device menus). */
    const val GROUP_DEVICE = 2

    /** A resource (banner icon) row. */
    const val RESOURCE = 3

    /** The first row of a list. */
    const val HEADER = 4

    /** A middle row. */
    const val CONTENT = 5

    /** The last row of a list; closes the device grid. */
    const val FOOTER = 6

    /** A message row. */
    const val MESSAGE = 7
}
