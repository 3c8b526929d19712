/*
 * Accepts a TLS server only when the first certificate it sends has exactly the pinned
 * certificate's DER bytes and is within its validity period; client certificates are always
 * refused.
 */
package io.fenviria.vipmanager.presence

import java.security.cert.CertificateException
import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

/**
 * 只信任内置证书精确 DER 字节的 [X509TrustManager]；不接受其他任何证书。
 * 接受条件：服务器证书链中的 leaf 与内置证书完全相同，且仍在有效期内。
 */
class PinnedTrustManager(private val pinned: X509Certificate) : X509TrustManager {

    override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) =
        throw CertificateException("不接受客户端证书")

    override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
        if (chain.isNullOrEmpty()) throw CertificateException("服务器未提供证书")
        // 只比较 leaf 的编码字节，不做链校验
        val leaf = chain[0]
        // Because whole encodings are compared, a reissued certificate is rejected until the
        // pinned copy is replaced, even if it has the same key.
        if (!leaf.encoded.contentEquals(pinned.encoded)) {
            throw CertificateException("服务器证书与内置证书不一致")
        }
        leaf.checkValidity() // 仍然限制在自身有效期内
    }

    override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf(pinned)
}
