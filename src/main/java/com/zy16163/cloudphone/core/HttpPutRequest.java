/*
 * Fixes the method to PUT, so a subclass hands ApiRequest only its URL.
 */
package com.zy16163.cloudphone.core;

/**
 * Base for PUT requests. Subclasses pass only the URL.
 */
public abstract class HttpPutRequest<T> extends ApiRequest<T> {
    public HttpPutRequest(String url) {
        super(url, "PUT");
    }
}
