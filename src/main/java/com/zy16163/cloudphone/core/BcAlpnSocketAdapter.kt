/*
 * Applies and reads ALPN protocol lists on Bouncy Castle JSSE sockets for the HTTP client's
 * platform layer; the companion factory hands out a new adapter only for BCSSLSocket instances
 * when BcSslPlatform reports support.
 */
package com.zy16163.cloudphone.core

import okhttp3.Protocol
import org.bouncycastle.jsse.BCSSLSocket
import javax.net.ssl.SSLSocket

class BcAlpnSocketAdapter : SocketAdapter {
    companion object {
        private val factory: SocketAdapterMatcher.Factory = object : SocketAdapterMatcher.Factory {
            override fun matchesSocket(sslSocket: SSLSocket): Boolean {
                return BcSslPlatform.isSupported() && sslSocket is BCSSLSocket
            }

            override fun create(sslSocket: SSLSocket): SocketAdapter {
                return BcAlpnSocketAdapter()
            }
        }

        fun getFactory(): SocketAdapterMatcher.Factory {
            return factory
        }
    }

    override fun getApplicationProtocol2(sslSocket: SSLSocket): String? {
        val str = (sslSocket as BCSSLSocket).applicationProtocol
        if (str == null) return null
        // An empty string is reported as null, so callers see one value for no negotiated
        // protocol.
        if (str == "") return null
        return str
    }

    override fun configureProtocols(
        sslSocket: SSLSocket,
        s: String?,
        protocols: List<Protocol>
    ) {
        if (!isSupportedSocket(sslSocket)) return
        val sslParameters = (sslSocket as BCSSLSocket).parameters
        // The names come from PlatformBase.alpnProtocolNames, and the parameters are assigned back
        // to the socket so the new list takes effect.
        sslParameters.setApplicationProtocols(
            PlatformBase.alpnProtocolNames(protocols).toTypedArray<String>()
        )
        sslSocket.parameters = sslParameters
    }

    override fun isSupportedSocket(sslSocket: SSLSocket): Boolean {
        return sslSocket is BCSSLSocket
    }

    override fun isSupported(): Boolean {
        return BcSslPlatform.isSupported()
    }
}
