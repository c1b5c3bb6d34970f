/*
 * Base class for API requests created from a URL and sent as POST.
 */
package com.zy16163.cloudphone.core;

public abstract class HttpRequest<T> extends ApiRequest<T> {
    public HttpRequest(final String url) {
        super(url, "POST");
    }
}
