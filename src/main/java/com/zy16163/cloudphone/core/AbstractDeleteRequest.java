/*
 * Passes DELETE as the method to ApiRequest's constructor for every subclass.
 */
package com.zy16163.cloudphone.core;

/**
 * Base for DELETE requests. Subclasses pass only the URL.
 */
public abstract class AbstractDeleteRequest<T> extends ApiRequest<T> {
    public AbstractDeleteRequest(String url) {
        super(url, DELETE);
    }
}
