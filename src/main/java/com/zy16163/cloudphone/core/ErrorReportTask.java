/*
 * Request that sends an already serialized error payload to the given URL, ignoring failure
 * responses.
 */
package com.zy16163.cloudphone.core;

import com.quavino.android.enhance.network.SimpleHttp;

public class ErrorReportTask extends HttpRequest<SimpleHttp.Response> {
    ErrorReportTask(String data, String url) {
        super(url);
        payload = data;
        failCallback = NoopResponseListener.INSTANCE;
    }
}
