/*
 * Converts an upload request from the push SDK's type into the app's ResponseUploadLog, copying
 * user id, time range, network and token one field at a time. It then hands the result to
 * LogService.
 */
package com.zy16163.cloudphone.core;

/** The global push side of log uploads; uploads run through the app's own log service. */
public final class LogUploader {
    /** Queues the upload of the user's logs of [start, end] with the app's log service. */
    public void upload(com.quavino.inner.core.push.data.ResponseUploadLog req) {
        com.zy16163.cloudphone.api.push.data.response.ResponseUploadLog r = new com.zy16163.cloudphone.api.push.data.response.ResponseUploadLog();
        r.setUserId(req.getUserId());
        r.setStartTime(req.getStartTime());
        r.setEndTime(req.getEndTime());
        r.setNetwork(req.getNetwork());
        r.setToken(req.getToken());
        com.zy16163.cloudphone.plugin.push.LogService.INSTANCE.submitUpload(r);
    }
}
