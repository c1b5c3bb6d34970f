/*
 * Account event hooks; both default to no-ops, so implementers override only what they need.
 */
package com.zy16163.cloudphone.core

interface AccountCallback {

    fun onLoggedOut() {}

    fun onUserSwitched(userId: String) {}
}
