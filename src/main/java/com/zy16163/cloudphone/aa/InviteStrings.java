/*
 * Exposes the invite dialog's confirm and error string resource ids.
 */
package com.zy16163.cloudphone.aa;

import com.zy16163.cloudphone.R;

/**
 * Texts of the invite code dialog.
 */
public final class InviteStrings {
    public static final int confirmText = R.string.invite_confirm;
    public static final int inviteCodeErrorText = R.string.invite_code_error;
}
