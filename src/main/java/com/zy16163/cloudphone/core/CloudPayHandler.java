/*
 * Connects a cloud payment session to the CloudMPay library. Construction sets up a logger backed
 * by Logger2, reports a client connection and registers this object as the cloud's result
 * delegate. The library's outgoing messages then arrive in sendMessageToCloud, which hands them to
 * CloudMPay's onReceiveUniResp. Incoming business messages are logged and passed to the cloud
 * decoder. onGatewayConnected sends the connect notice again. release detaches by swapping in a
 * listener that drops messages and then cleaning up the cloud side.
 */
package com.zy16163.cloudphone.core;

import android.view.View;

import com.quavino.gaming.api.handler.IBusinessCallback;
import com.quavino.gaming.api.handler.IBusinessHandler;
import com.netease.android.cloudgame.cloudpay.api.CloudMPay;
import com.netease.android.cloudgame.cloudpay.api.IMPayLogger;
import com.netease.android.cloudgame.cloudpay.api.IPack;

public class CloudPayHandler implements IPack.OnResult, IBusinessHandler {
  private final com.quavino.gaming.hex.GameRuntime gatewayChannel;
  private final PayViewHelper sdkHelper;
  private IBusinessCallback callback;

  public CloudPayHandler(View rootView, com.quavino.gaming.hex.GameRuntime gatewayChannel) {
    this.sdkHelper = new PayViewHelper(rootView, gatewayChannel);
    this.gatewayChannel = gatewayChannel;
    // The logger is set before the connect and delegate calls below, so anything those calls log
    // goes through PayLogger.
    CloudMPay.setLogger(new PayLogger());
    CloudMPay.get().getCloud().onClientConnect();
    CloudMPay.get().getCloud().setDelegate(this);
  }

  public void release() {
    // The delegate is replaced before cleanup, so messages sent during or after teardown reach the
    // no-op listener instead of this released handler.
    CloudMPay.get().getCloud().setDelegate(new NoopResultListener());
    CloudMPay.get().getCloud().cleanup();
  }

  public void handleBusinessMessage(String message) {
    // The payload goes to the sensitive channel, unlike the event and file logs used by the other
    // entry points.
    Logger2.sensitive("HandleBusiness", "business", message);
    CloudMPay.get().getCloud().decode(message);
  }

  public void onGatewayConnected() {
    Logger2.event("HandleBusiness", "onGatewayConnected");
    CloudMPay.get().getCloud().onClientConnect();
  }

  @Override // OnResult
  public void sendMessageToCloud(String message) {
    Logger2.fileLog("HandleBusiness", "sendMessageToCloud", message);
    CloudMPay.get().onReceiveUniResp(message);
  }

  @Override // IBusinessHandler
  public void setCallback(IBusinessCallback callback) {
    this.callback = callback;
  }

  /**
   * Receives the cloud's outgoing messages after release and discards each one.
   */
  public static final class NoopResultListener implements IPack.OnResult {
    @Override // OnResult
    public void sendMessageToCloud(String message) {
    }
  }

  /**
   * Maps each IMPayLogger level onto the matching Logger2 call. Overloads without a tag use the
   * fixed tag CloudPay-Agent.
   */
  public static final class PayLogger implements IMPayLogger {
    @Override // IMPayLogger
    public void d(String message) {
      Logger2.debugLine("CloudPay-Agent", message);
    }

    @Override // IMPayLogger
    public void d(String tag, Object... objects) {
      Logger2.debug(tag, objects);
    }

    @Override // IMPayLogger
    public void fs(String tag, Object... objects) {
      Logger2.fileLog(tag, objects);
    }

    @Override // IMPayLogger
    public void e(String tag, String message, Throwable throwable) {
      Logger2.errorWithCause(tag, message, throwable);
    }

    @Override // IMPayLogger
    public void i(String tag, String message) {
      Logger2.info(tag, message);
    }

    @Override // IMPayLogger
    public void s(String tag, Object... objects) {
      Logger2.sensitive(tag, objects);
    }

    @Override // IMPayLogger
    public void e(String message) {
      Logger2.errorLine("CloudPay-Agent", message);
    }

    @Override // IMPayLogger
    public void i(String message) {
      Logger2.infoLine("CloudPay-Agent", message);
    }

    @Override // IMPayLogger
    public void w(String tag, String message) {
      Logger2.warn(tag, message);
    }

    @Override // IMPayLogger
    public void w(String tag, Object... objects) {
      Logger2.warnArgs(tag, objects);
    }

    @Override // IMPayLogger
    public void w(String message) {
      Logger2.warnLine("CloudPay-Agent", message);
    }

    @Override // IMPayLogger
    public void e(String tag, Object... objects) {
      Logger2.error(tag, objects);
    }
  }
}
