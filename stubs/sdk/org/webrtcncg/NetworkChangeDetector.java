// Stand-in of the WebRTC engine fork (org.webrtcncg, native, not served): not the engine itself.
package org.webrtcncg;

/** Watches the device's networks. */
public interface NetworkChangeDetector {
    /**
     * Five types only; WebRTC's enum also has 2G, 3G, 5G, unknown cellular, Bluetooth and VPN.
     */
    enum ConnectionType {
        CONNECTION_UNKNOWN, CONNECTION_ETHERNET, CONNECTION_WIFI, CONNECTION_4G, CONNECTION_NONE
    }

    class IPAddress {
        public final byte[] address;

        public IPAddress(byte[] address) {
            this.address = address;
        }
    }

    /** One network. */
    class NetworkInformation {
        /** name. */
        public final String a;
        /** type. */
        public final ConnectionType b;
        /** underlyingTypeForVpn. */
        public final ConnectionType c;
        /** handle. */
        public final long d;
        /** ipAddresses. */
        public final IPAddress[] e;

        public NetworkInformation(String name, ConnectionType type, ConnectionType underlyingTypeForVpn, long handle,
                IPAddress[] addresses) {
            this.a = name;
            this.b = type;
            this.c = underlyingTypeForVpn;
            this.d = handle;
            this.e = addresses;
        }
    }
}
