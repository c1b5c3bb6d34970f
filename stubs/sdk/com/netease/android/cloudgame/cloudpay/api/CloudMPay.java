// Stand-in of the in-game cloud payment module (com.netease.android.cloudgame.cloudpay, not served): not the module itself.
package com.netease.android.cloudgame.cloudpay.api;

/**
 * The payment module: no payment runs here. The cloud side's messages reach no payment app and
 * are dropped; only the delegate and the logger are kept.
 */
public final class CloudMPay {
    /** The module's link to the cloud side. */
    public static final class Cloud {
        private IPack.OnResult delegate;

        public void onClientConnect() {
        }

        public void setDelegate(IPack.OnResult delegate) {
            this.delegate = delegate;
        }

        public void cleanup() {
            delegate = null;
        }

        /** Takes a message from the cloud side. */
        public void decode(String message) {
        }
    }

    private static final CloudMPay INSTANCE = new CloudMPay();
    private static IMPayLogger logger;
    private final Cloud cloud = new Cloud();

    private CloudMPay() {
    }

    public static CloudMPay get() {
        return INSTANCE;
    }

    public static void setLogger(IMPayLogger payLogger) {
        logger = payLogger;
    }

    public Cloud getCloud() {
        return cloud;
    }

    /** Takes a reply from the payment server. */
    public void onReceiveUniResp(String message) {
    }
}
