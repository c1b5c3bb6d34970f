/*
 * Upload error that carries a message and data, always passing 0 as the first ApiException
 * argument, with or without a cause.
 */
package com.zy16163.cloudphone.core;

public class UploadException extends ApiException {
    public UploadException(String message, Object data) {
        super(0, message, data);
    }

    public UploadException(String message, Object data, Throwable cause) {
        super(0, message, data, cause);
    }
}
