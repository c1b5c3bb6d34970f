package com.zy16163.cloudphone.core

import android.view.View

/** One item of the play menu: its view. */
class MenuItemHolder(val view: View)
