/*
 * Plain FrameLayout type for the top overlay holding both layers.
 */
package com.quavino.gaming.core.input.mobile.virtual.rs_next

import android.content.Context
import android.widget.FrameLayout

class RsDragV3Layout(context: Context) : FrameLayout(context)
