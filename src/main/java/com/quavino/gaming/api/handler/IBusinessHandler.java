/*
 * Sends string messages to the cloud and installs the IBusinessCallback for incoming ones.
 */
package com.quavino.gaming.api.handler;

public interface IBusinessHandler {
    void sendMessageToCloud(final String p0);

    void setCallback(final IBusinessCallback p0);
}
