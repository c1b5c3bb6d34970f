/*
 * Contract for shadow client sessions. The delegate hears about connects with a session map,
 * disconnects with the sessions that remain, and generic tagged events. Offline notices arrive on
 * the main thread with a ShadowControl that can reconnect or give up the named session ids.
 */
package com.quavino.gaming.api.handler;

import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;

import org.json.JSONObject;

@Keep
public interface IShadowClientHandler {
    @Keep
    void setShadowDelegate(final ShadowDelegate delegate);

    @Keep
    interface ShadowControl {
        @Keep
        void reconnect(final Set<String> sessionIds);

        @Keep
        void giveUp(final Set<String> sessionIds);
    }


    @Keep
    interface ShadowDelegate {
        @Keep
        void onConnect(final Map<String, String> sessions);

        @Keep
        void onDisconnect(final String disconnectedSession, final List<String> remainingSession);

        @Keep
        void onEvent(final String type, final String tag, final String message, JSONObject extra);

        @MainThread
        @Keep
        void onOffline(Set<String> disconnect, List<String> remaining, ShadowControl controller);
    }
}
