/*
 * Ties a host View to a game runtime and fixes a code string at construction; setSession later
 * stores a runtime and records that one was set.
 */
package com.zy16163.cloudphone.core;

import android.text.TextUtils;
import android.view.View;

import com.quavino.gaming.api.NApi;
import com.quavino.gaming.hex.GameRuntime;

public class PaasSessionHolder {
    private final View hostView;
    private final String paasCode;
    private GameRuntime gameSession;
    private boolean sessionSet = false;

    PaasSessionHolder(View host, GameRuntime gameRuntime) {
        hostView = host;
        // Falls back to the merchant code when the runtime has no task.
        String tmpPaasCode;
        if (gameRuntime.getGameInfo() != null) {
            tmpPaasCode = gameRuntime.getGameInfo().gameCode;
        } else {
            tmpPaasCode = NApi.getIns().getConfig().MERCHANT_CODE;
        }
        // A null or empty code becomes "unknown-paas", so paasCode is never empty.
        paasCode = TextUtils.isEmpty(tmpPaasCode) ? "unknown-paas" : tmpPaasCode;
    }

    public void setSession(GameRuntime session) {
        sessionSet = true;
        gameSession = session;
    }
}
