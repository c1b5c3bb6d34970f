/*
 * Declares an empty class with no members or behaviour.
 */
package com.quavino.gaming.core.input.mobile.virtual.rs_next

class RsDragV3ToggleEvent
