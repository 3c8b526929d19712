/*
 * Keeps numbered WebSocket connections over OkHttp and turns their callbacks into one queue of
 * JSON events that callers drain by polling. connect checks the URL, takes the next id and
 * registers the socket together with a Listener bound to that id. OkHttp's threads then append
 * open, message, closed and error events to the shared queue, and poll empties it on the caller's
 * thread as a single JSON array. send and close find the socket by id; a closed or error event
 * removes it from the map, so later sends return false and closes do nothing.
 */
package io.fenviria.vipmanager.presence

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.decodeHex
import okio.ByteString.Companion.encodeUtf8
import org.json.JSONArray
import org.json.JSONObject

/**
 * Presence 连接：OkHttp WebSocket，wss:// 只接受内置证书（[PresenceTls]）。
 * 事件在 OkHttp 线程上入队，由 [poll] 在调用方线程取出。
 */
object PresenceTransport {
    /**
     * Built on the first connect and shared by every connection after that, so the TLS setup from
     * the PEM runs once per process.
     */
    private val client: OkHttpClient by lazy {
        val tls = PresenceTls.create(PresenceCertificate.PEM)
        OkHttpClient.Builder()
            .sslSocketFactory(tls.socketFactory, tls.trustManager)
            .hostnameVerifier(tls.hostnameVerifier)
            .build()
    }

    private var lastId = 0
    private val sockets = ConcurrentHashMap<Int, WebSocket>()
    private val events = ConcurrentLinkedQueue<JSONObject>()

    /** 返回新连接的 id（十进制文本）；无法打开的 URL 返回 ""。 */
    fun connect(url: String, subprotocol: String): String {
        if (!url.startsWith("ws://", true) && !url.startsWith("wss://", true)) return ""
        val request = try {
            Request.Builder().url(url).apply {
                // An empty subprotocol sends no Sec-WebSocket-Protocol header at all.
                if (subprotocol.isNotEmpty()) header("Sec-WebSocket-Protocol", subprotocol)
            }.build()
        } catch (_: IllegalArgumentException) { return "" }
        // Registering under the lock keeps a fast failure from ending the id before it exists.
        synchronized(this) {
            // Ids start at 1 and only ever grow, so an id is never handed out twice in one
            // process.
            val id = ++lastId
            sockets[id] = client.newWebSocket(request, Listener(id))
            return id.toString()
        }
    }

    /** 以一个二进制帧发送 hex 表示的字节。 */
    fun send(id: Int, hex: String): Boolean {
        val socket = sockets[id] ?: return false
        // decodeHex rejects an odd digit count or a non-hex character, so "0a1" and "zz" return
        // false while "00ff10a5" becomes four bytes.
        val bytes = try { hex.decodeHex() } catch (_: IllegalArgumentException) { return false }
        return socket.send(bytes)
    }

    fun close(id: Int, code: Int, reason: String) {
        // An unknown or already ended id does nothing; otherwise closing is asynchronous and the
        // closed event arrives later through onClosed.
        sockets[id]?.close(code, reason)
    }

    /** 自上次 poll 以来的事件（JSON 数组，最早的在前）。 */
    fun poll(): String {
        val out = JSONArray()
        // Takes events until the queue is empty; an event added during the loop is either included
        // here or left for the next poll.
        while (true) out.put(events.poll() ?: break)
        return out.toString()
    }

    private fun event(id: Int, type: String) = JSONObject().put("id", id).put("type", type)

    /**
     * Shares the lock with connect, so a failure that arrives right away cannot remove the id
     * before connect has stored its socket.
     */
    private fun end(id: Int, event: JSONObject) = synchronized(this) {
        sockets.remove(id)
        events.add(event)
    }

    private class Listener(private val id: Int) : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            events.add(event(id, "open"))
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            events.add(event(id, "message").put("hex", bytes.hex()))
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Text frames are reported as the hex of their UTF-8 bytes, which gives callers the
            // same message format as binary frames.
            events.add(event(id, "message").put("hex", text.encodeUtf8().hex()))
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // 回应服务器发起的关闭（1000 对任何收到的码都有效）；自己已发起时无操作
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            end(id, event(id, "closed").put("code", code).put("reason", reason))
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            end(id, event(id, "error").put("message", t.message ?: t.toString()))
        }
    }
}
