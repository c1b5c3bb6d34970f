/*
 * Contract for opening a URL using an Android Context.
 */
package com.zy16163.cloudphone.core

import android.content.Context

interface LinkOpener {
    fun openUrl(context: Context, url: String)
}
