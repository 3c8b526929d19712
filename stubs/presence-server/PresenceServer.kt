/*
 * Stand-in for the presence server, which can't be had here: a WebSocket server on 127.0.0.1 (OkHttp's
 * MockWebServer) that echoes each binary frame, answers with the offered subprotocol, answers a close
 * with the same code and reason, and with tls = true serves wss:// under a certificate of its own.
 */
package stubs

import java.io.Closeable
import java.net.InetAddress
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.ByteString

class PresenceServer(tls: Boolean = false) : Closeable {
    private val server = MockWebServer()

    init {
        if (tls) {
            val own = HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build()
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(own).build().sslSocketFactory(), false)
        }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val response = MockResponse()
                request.getHeader("Sec-WebSocket-Protocol")?.let { response.setHeader("Sec-WebSocket-Protocol", it) }
                return response.withWebSocketUpgrade(Echo)
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun url(scheme: String) = "$scheme://127.0.0.1:${server.port}/presence"

    override fun close() = server.shutdown()

    private object Echo : WebSocketListener() {
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            webSocket.send(bytes)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, reason)
        }
    }
}
