/*
 * Finds the RTC client for a context, preferring the gaming view cached for it in NApi, then the
 * context itself if it implements GameRuntime.RtcClientProvider, and otherwise returns null.
 */
package com.quavino.gaming.hex;

import android.content.Context;

import com.quavino.gaming.api.IGamingView;
import com.quavino.gaming.api.NApi;
import com.zy16163.cloudphone.core.RtcClient;

public class RtcClientHelper {
    public static RtcClient findRtcClient(Context context) {
        IGamingView gamingView = NApi.getIns().getCache().get(context);
        if(gamingView!=null&&gamingView.getRTCClient()!=null){
            return gamingView.getRTCClient();
        }
        if (context instanceof GameRuntime.RtcClientProvider) {
            return ((GameRuntime.RtcClientProvider)context).getRTCClient();
        }
        return null;
    }
}
