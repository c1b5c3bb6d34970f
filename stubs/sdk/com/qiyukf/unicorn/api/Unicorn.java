// Stand-in of the Qiyu (Unicorn) customer-service SDK: not the SDK itself.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.unicorn.api.customization.action.BaseAction;
import com.qiyukf.unicorn.ui.SessionActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entry points: {@link #init} once per process, {@link #openSession} to show a chat. The stand-in
 * connects to no agent: a session shows its title, an optional note and the actions as buttons.
 */
public final class Unicorn {
    private static UnicornImageLoader imageLoader;
    private static List<BaseAction> actions = Collections.emptyList();

    private Unicorn() {
    }

    /** The loader the chat would use for pictures; the stand-in shows none. */
    public static synchronized void init(UnicornImageLoader loader) {
        imageLoader = loader;
    }

    /** Opens the chat screen; the actions are the buttons of its toolbar. */
    public static void openSession(Context context, String title, String note, List<BaseAction> sessionActions) {
        synchronized (Unicorn.class) {
            actions = new ArrayList<>(sessionActions);
        }
        Intent intent = new Intent(context, SessionActivity.class)
                .putExtra(SessionActivity.EXTRA_TITLE, title)
                .putExtra(SessionActivity.EXTRA_NOTE, note);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The actions of the session opened last. */
    public static synchronized List<BaseAction> getActions() {
        return actions;
    }
}
