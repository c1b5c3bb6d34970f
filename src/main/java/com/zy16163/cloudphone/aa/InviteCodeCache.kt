/*
 * Stores the accepted invite code in the "user" SharedPrefs group under a single key.
 */
package com.zy16163.cloudphone.aa

import com.zy16163.cloudphone.core.SharedPrefs

/**
 * The last invite code the user entered that the server accepted. It is kept with the signed-in
 * user's data, so signing out forgets it.
 */
object InviteCodeCache {
    private const val KEY = "invite_code"

    fun getInviteCode(): String? = SharedPrefs.forGroup("user").getString(KEY)

    fun setInviteCode(code: String?) {
        // Null clears the stored code rather than storing a null value.
        if (code == null) {
            SharedPrefs.forGroup("user").remove(KEY)
        } else {
            SharedPrefs.forGroup("user").putString(KEY, code)
        }
    }
}
