/*
 * Contract for sending an HttpRequest3 and getting an HttpResponse, plus a per-transport on/off
 * query.
 */
package com.zy16163.cloudphone.core;

import org.json.JSONException;

public interface HttpExecutor {
    HttpResponse execute(HttpRequest3 request) throws InterruptedException;

    boolean isEnabled(String transport) throws JSONException;
}
