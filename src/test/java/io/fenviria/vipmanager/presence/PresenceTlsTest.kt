/*
 * Checks PresenceTls against the built-in PEM certificate and against certificates that
 * HeldCertificate makes fresh for each test. The cases cover host names and IP literals taken from
 * the SAN, differences in case and a trailing dot, IPv6 compared by address, wildcards that cover
 * a single label, and a trust manager that accepts the pinned leaf and refuses every other chain.
 */
package io.fenviria.vipmanager.presence

import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class PresenceTlsTest {
    private val builtIn = PresenceTls.parseCertificate(PresenceCertificate.PEM)

    /**
     * Each call makes a new key pair, so the result never equals the built-in certificate even
     * when its SANs match.
     */
    private fun made(vararg sans: String): X509Certificate =
        HeldCertificate.Builder().apply { sans.forEach { addSubjectAlternativeName(it) } }.build().certificate

    @Test
    fun matchesHostsInTheBuiltInSan() {
        assertTrue(PresenceTls.matchesHost("127.0.0.1", builtIn))
        // Both the mixed case and the single trailing dot are ignored when the name is compared
        // with the SAN.
        assertTrue(PresenceTls.matchesHost("LocalHost.", builtIn))
        assertFalse(PresenceTls.matchesHost("127.0.0.2", builtIn))
        assertFalse(PresenceTls.matchesHost("localhost.example", builtIn))
        assertFalse(PresenceTls.matchesHost(" ", builtIn))
    }

    @Test
    fun comparesIpv6ByAddress() {
        val cert = made("::1")
        // The bracketed form and the fully written form both match "::1", so addresses are
        // compared as bytes and not as text.
        assertTrue(PresenceTls.matchesHost("[::1]", cert))
        assertTrue(PresenceTls.matchesHost("0:0:0:0:0:0:0:1", cert))
        assertFalse(PresenceTls.matchesHost("::2", cert))
        assertNull(PresenceTls.parseIpLiteral("localhost"))
        // An octet above 255 makes the literal invalid, so null comes back instead of an address.
        assertNull(PresenceTls.parseIpLiteral("256.1.1.1"))
        assertNull(PresenceTls.parseIpLiteral("::g"))
        assertArrayEquals(byteArrayOf(127, 0, 0, 1), PresenceTls.parseIpLiteral("127.0.0.1"))
    }

    @Test
    fun wildcardCoversOneLabelUnderTwoDots() {
        val cert = made("*.foo.com", "*.com")
        assertTrue(PresenceTls.matchesHost("a.foo.com", cert))
        // The wildcard stands for exactly one label, so two labels fail; "*.com" fails for bar.com
        // because the wildcard needs two dots after it.
        assertFalse(PresenceTls.matchesHost("a.b.foo.com", cert))
        assertFalse(PresenceTls.matchesHost("foo.com", cert))
        assertFalse(PresenceTls.matchesHost("bar.com", cert))
    }

    @Test
    fun trustsOnlyThePinnedLeaf() {
        val tls = PresenceTls.create(PresenceCertificate.PEM)
        val tm = tls.trustManager
        // Passes only because no exception is thrown: the built-in leaf on its own is accepted.
        tm.checkServerTrusted(arrayOf(builtIn), "RSA")
        assertThrows(CertificateException::class.java) { tm.checkServerTrusted(arrayOf(made("127.0.0.1")), "RSA") }
        assertThrows(CertificateException::class.java) { tm.checkServerTrusted(arrayOf(), "RSA") }
        // Client checks are always refused, even for the built-in certificate.
        assertThrows(CertificateException::class.java) { tm.checkClientTrusted(arrayOf(builtIn), "RSA") }
    }
}
