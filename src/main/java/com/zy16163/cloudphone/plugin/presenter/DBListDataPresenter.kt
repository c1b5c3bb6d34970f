/*
 * Combines the list presenter with DbBacked and adds no members.
 */
package com.zy16163.cloudphone.plugin.presenter

import com.zy16163.cloudphone.core.DbBacked

abstract class DBListDataPresenter<T> : AbstractListDataPresenter<T>(), DbBacked {
    private val tag = "DBListDataPresenter"
}
