/*
 * Builds the TLS pieces for talking to one pinned server. create parses a PEM certificate, makes
 * it the only trust source of a new SSLContext through PinnedTrustManager, and pairs that
 * context's socket factory with a hostname verifier. The verifier passes the peer's leaf
 * certificate to matchesHost, which checks IP hosts by address bytes and other names through
 * dnsMatches.
 */
package io.fenviria.vipmanager.presence

import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.security.SecureRandom
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * 根据内置证书构建的 [SSLSocketFactory]、[PinnedTrustManager] 和主机校验器。
 */
class PresenceTls private constructor(
    val socketFactory: SSLSocketFactory,
    val trustManager: X509TrustManager,
    /** 按证书 SAN（含 IP 地址）匹配主机的校验器。*/
    val hostnameVerifier: HostnameVerifier
) {
    companion object {
        @JvmStatic
        fun create(pem: String): PresenceTls {
            val cert = parseCertificate(pem)
            val tm = PinnedTrustManager(cert)
            val ctx = SSLContext.getInstance("TLS").apply {
                // With null key managers no client certificate is offered, and tm is the only
                // trust manager, so no platform CA can vouch for the server.
                init(null, arrayOf<TrustManager>(tm), SecureRandom())
            }
            val hv = HostnameVerifier { hostname, session ->
                // 证书本身已由 trustManager 校验，这里只比较 SAN。
                try {
                    val peer = session.peerCertificates
                    // An empty chain or a non-X.509 leaf rejects the host, and any exception while
                    // reading the session also gives false instead of propagating.
                    if (peer.isNotEmpty() && peer[0] is X509Certificate) {
                        matchesHost(hostname, peer[0] as X509Certificate)
                    } else false
                } catch (_: Exception) { false }
            }
            return PresenceTls(ctx.socketFactory, tm, hv)
        }

        @JvmStatic
        fun parseCertificate(pem: String): X509Certificate {
            val cf = CertificateFactory.getInstance("X.509")
            val bytes = pem.toByteArray(Charsets.US_ASCII)
            return cf.generateCertificate(ByteArrayInputStream(bytes)) as X509Certificate
        }

        /** RFC 6125：IP 主机名必须出现在 iPAddress SAN（7）中；DNS 名称出现在 dNSName SAN（2）中。*/
        @JvmStatic
        fun matchesHost(host: String, cert: X509Certificate): Boolean {
            val sans = try {
                cert.subjectAlternativeNames
            } catch (_: Exception) { null } ?: return false

            // Brackets are stripped so an IPv6 URL host such as [::1] is compared as ::1.
            val h = host.trim().removePrefix("[").removeSuffix("]")
            if (h.isEmpty()) return false
            val asIp = parseIpLiteral(h)

            for (entry in sans) {
                if (entry.size < 2) continue
                val type = entry[0] as? Int ?: continue
                val value = entry[1] as? String ?: continue
                if (asIp != null) {
                    // IP hosts match only iPAddress entries, compared as raw bytes, so ::1 and
                    // 0:0:0:0:0:0:0:1 are equal; dNSName entries are ignored for them.
                    if (type == 7) {
                        val san = parseIpLiteral(value) ?: continue
                        if (san.contentEquals(asIp)) return true
                    }
                } else {
                    // 非 IP 主机只与 dNSName SAN 比较
                    if (type == 2 && dnsMatches(h, value)) return true
                }
            }
            return false
        }

        @JvmStatic
        fun parseIpLiteral(value: String): ByteArray? {
            val ipv4 = Regex("^(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}\$")
            // The regex gate keeps hostnames out of getByName, which would otherwise do a DNS
            // lookup; any string of hex digits, dots and colons that contains a colon goes on as a
            // possible IPv6 literal.
            if (!ipv4.matches(value) && !(value.contains(':') && value.matches(Regex("^[0-9A-Fa-f:.]+\$")))) {
                return null
            }
            return try {
                InetAddress.getByName(value).address  // 字面常量 → 无 DNS 查找
            } catch (_: Exception) { null }
        }

        private fun dnsMatches(host: String, pattern: String): Boolean {
            val h = host.lowercase().removeSuffix(".")
            val p = pattern.lowercase().removeSuffix(".")
            if (h.isEmpty() || p.isEmpty()) return false
            if (!p.startsWith("*.")) return h == p
            // 带通配符的 SAN 仅以点数 >= 2 为锚（`*.foo.com`，永远不会是 `*.com`、`*`）。
            // 主机必须恰好多出一个以该锚结尾的前导标签。
            val anchor = p.substring(1) // ".foo.com"
            // *.foo.com gives the anchor .foo.com, which has two dots and passes; *.com gives
            // .com, which has one dot and is rejected.
            if (anchor.count { it == '.' } < 2) return false
            if (!h.endsWith(anchor)) return false
            // Host a.foo.com leaves the prefix a and matches. b.a.foo.com leaves b.a, which has a
            // dot, so it fails. foo.com does not end with .foo.com, so it fails too.
            val prefix = h.substring(0, h.length - anchor.length)
            return prefix.isNotEmpty() && !prefix.contains('.')
        }
    }
}
