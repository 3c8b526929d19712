/*
 * Supplies one PEM text block in the form PresenceTls.parseCertificate reads: US-ASCII base64 DER
 * between BEGIN and END CERTIFICATE markers, held as a compile-time constant.
 */
package io.fenviria.vipmanager.presence

/**
 * 硬编码的 X.509 服务器证书（PEM）。
 *
 * 该证书同时也是信任锚（pin）：[PinnedTrustManager] 只信任这一个精确证书。
 * 这里只包含证书（公钥），不包含私钥。
 */
object PresenceCertificate {
    /**
     * Pinning compares exact DER bytes, so changing the server certificate means replacing this
     * whole block. Editing any base64 character either yields a different certificate or makes
     * parsing fail. The raw string keeps its line breaks, including the newline after the END
     * marker.
     */
    const val PEM: String = """-----BEGIN CERTIFICATE-----
MIIEGzCCAoOgAwIBAgIUWG274vJ1yKAqVIduUSWDRqJqGckwDQYJKoZIhvcNAQEL
BQAwGDEWMBQGA1UEAwwNMTEyLjc0LjYxLjEwMDAeFw0yNjEwMDExNjM3MjFaFw0z
NjA5MjkxNjM3MjFaMBgxFjAUBgNVBAMMDTExMi43NC42MS4xMDAwggGiMA0GCSqG
SIb3DQEBAQUAA4IBjwAwggGKAoIBgQDHdBfz0HRB0k77VtlJ2Sl/Dn11njYygakh
BbomNYP1Infi344l5nkt7CtsvuSgkYq1+6TgRzAaobtglJEB8WedhGq7rwB66jcE
qQw5er9S/cwVoJLHXH+JaDXGWIC6v75piqHG5KU4rVP6TeorZgcf0cmwJG03gTRz
RyPjn1eGQYVcKiZmndpDCHZu2jsCDfYwS+rHVRebsWotXoHM7L+B3pqCQNbf+l2p
40Z64roQu9oALxjxRcJlIL5nGff1IMYgkOe4V5rJ1/Z+lQf/HQc2r+hAQXAVOTRj
lrTui2joyuj4RcJoLD0rgQeMlwD30YQxF2auhB+ghGnhzWPQiQmuEGY2ucB6LOEm
lJuXWVqKflntkPiis+adQ6K4FtJJiftHjPqgDW4UnZUyhnTSQ64y78ClA2W3aw3R
OKHoxVNgMvrFRyZIhzrNQ/DkeJYnIdbM36RXl4VSIzZKNTpJIkTe+CBhiAvqaQww
Bzhp7uD3mXBqSfxPQjxrC8jDhxbQq0UCAwEAAaNdMFswIAYDVR0RBBkwF4cEcEo9
ZIcEfwAAAYIJbG9jYWxob3N0MBIGA1UdEwEB/wQIMAYBAf8CAQAwDgYDVR0PAQH/
BAQDAgKkMBMGA1UdJQQMMAoGCCsGAQUFBwMBMA0GCSqGSIb3DQEBCwUAA4IBgQC9
nETLkxN0vN+lkJWQ64FFk4jC9rtIW/MwI7KRGCbKhygKl8aUHM3c8xqzRmchMI+X
DJTNmMzk2JRRnjVhLhNZ72YlmFSzo1KQpRioTBFxq7iC0SSCJeqt/rjBHaCWInIS
BpG0CRBRd8xbvvfrzJmF8yk2UjZkXJMHFFBqNxOa+CMft81YewEO5TMKHLk2DzI5
mYPxB9fPvSqcOsezEp93E1UaOTb04xRqQsn/W1yxeE39H03VXlWEYzRSSUmPBylC
De3KPhRu6A4vSG8X0bobdeygi16n4BC3PiirEqYUuDWaVe94LGBCppEffbo9eMKg
hUnf6G2BpzzmTiPJzrr17F0BIx4sc1hXfZbkLPgKSQyA/MUVcIYgY3Mm2b8DJVR6
wR+u78WufnthAZzx28zZ6wkFHTXS5e/vRhZdXsczRK0d03yBXxMQtLL6eSWKrRKb
zxz69va7Yq5ifNTtpFMVku1qqWEXYU4BOst33Tb8NrMYgZu8a5bO0lmMy4oEzAc=
-----END CERTIFICATE-----
"""
}
