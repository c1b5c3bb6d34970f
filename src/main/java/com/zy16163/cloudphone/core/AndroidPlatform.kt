/*
 * Android platform that hands TLS extension setup and ALPN protocol lookup to the first supported
 * socket adapter matching a socket, and leaves certificate chain cleaning and cleartext policy to
 * Android APIs. The companion builds it only on Android Q or newer.
 */
package com.zy16163.cloudphone.core

import android.annotation.SuppressLint
import android.os.Build
import android.security.NetworkSecurityPolicy
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

internal class AndroidPlatform: PlatformBase() {

    /**
     * Unsupported adapters are dropped once, at construction. List order sets priority, since each
     * lookup takes the first adapter that matches.
     */
    private val socketAdapters: List<SocketAdapter> = listOf(
        PlatformSocketAdapter.create(),
        SocketAdapterWrapper(ProviderSocketAdapter.factory()),
        SocketAdapterWrapper(SecondaryProviderSocketAdapter.factory()),
        SocketAdapterWrapper(BcAlpnSocketAdapter.factory())
    ).filter { it.isSupported() }

    override fun configureTlsExtensions(sslSocket: SSLSocket,
                                        hostname: String?,
                                        protocols: List<Protocol>) {
        // No TLS extensions if the socket class is custom.
        socketAdapters.firstOrNull { it.matchesSocket(sslSocket) }?.configureTlsExtensions(
            sslSocket, hostname, protocols
        )
    }

    /**
     * Null when no adapter matches the socket.
     */
    override fun getSelectedProtocol(sslSocket: SSLSocket): String? = socketAdapters.
    firstOrNull { it.matchesSocket(sslSocket) }?.getSelectedProtocol(sslSocket)

    /**
     * Falls back to the base cleaner when the Android one cannot be built for this trust manager.
     */
    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner =
        AndroidChainCleaner.buildIfSupported(trustManager) ?: super.buildCertificateChainCleaner(trustManager)

    /**
     * buildIfSupported creates instances only on Q or newer, where NetworkSecurityPolicy is
     * available.
     */
    @SuppressLint("NewApi")
    override fun isCleartextTrafficPermitted(hostname: String): Boolean {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)
    }

    companion object {
        private val IS_ANDROID_Q_OR_NEWER: Boolean =
            PlatformBase.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        /** Build an Android platform if supported, or returns null if not. */
        fun buildIfSupported(): PlatformBase? {
            if (!isSupported()) return null
            return AndroidPlatform()
        }

        fun isSupported(): Boolean = IS_ANDROID_Q_OR_NEWER
    }
}
