/*
 * Base for requests that always send the GET method to the given URL.
 */
package com.zy16163.cloudphone.core;

public abstract class AbstractGetRequest<T> extends ApiRequest<T> {
    public AbstractGetRequest(String url) {
        super(url, "GET");
    }
}
