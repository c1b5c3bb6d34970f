/*
 * Indexes CA certificates by their subject name. An issuer is then looked up by the certificate's
 * issuer name and confirmed by checking the certificate's signature against each candidate's key.
 */
package com.zy16163.cloudphone.core

import java.security.cert.X509Certificate
import okhttp3.internal.tls.TrustRootIndex as CertificateIssuerLookup
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal

class CertificateIssuerIndex(vararg caCerts: X509Certificate) : CertificateIssuerLookup {
	private val issuerMap: Map<X500Principal, Set<X509Certificate>>

	init {
		// Insertion order is kept, so candidates that share a subject are tried in the order they
		// were given.
		val map = LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()
		caCerts.forEach { cert ->
			map.getOrPut(cert.subjectX500Principal) { LinkedHashSet() }.add(cert)
		}
		issuerMap = map
	}

	override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
		val issuer = cert.issuerX500Principal
		val candidates = issuerMap[issuer] ?: return null
		return candidates.firstOrNull { candidate ->
			try {
				// verify throws when the signature doesn't match, and any exception marks the
				// candidate as rejected, so the first candidate that verifies is returned, or null
				// if none does.
				cert.verify(candidate.publicKey)
				true
			} catch (e: Exception) {
				false
			}
		}
	}

	override fun equals(other: Any?): Boolean {
		return other === this || other is CertificateIssuerIndex && other.issuerMap == issuerMap
	}

	override fun hashCode(): Int {
		return issuerMap.hashCode()
	}
}
