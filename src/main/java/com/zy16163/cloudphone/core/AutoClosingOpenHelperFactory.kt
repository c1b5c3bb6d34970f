/*
 * Wraps each open helper the delegate factory creates in an AutoClosingRoomOpenHelper, and all of
 * those helpers share the single AutoCloser given to the factory.
 */
package com.zy16163.cloudphone.core

import androidx.room.AutoCloser
import androidx.room.AutoClosingRoomOpenHelper
import androidx.sqlite.db.SupportSQLiteOpenHelper

class AutoClosingOpenHelperFactory(
	private val delegate: SupportSQLiteOpenHelper.Factory,
	private val autoCloser: AutoCloser
) : SupportSQLiteOpenHelper.Factory {
	override fun create(configuration: SupportSQLiteOpenHelper.Configuration): AutoClosingRoomOpenHelper {
		return AutoClosingRoomOpenHelper(delegate.create(configuration), autoCloser)
	}
}
