package com.zy16163.cloudphone.core

/**
 * Marker contract of [com.zy16163.cloudphone.plugin.presenter.DBListDataPresenter]; its callers use no members.
 */
interface DbBacked
