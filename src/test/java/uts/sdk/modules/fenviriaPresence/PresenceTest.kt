/*
 * Runs the presence module functions against a local PresenceServer and checks the events that
 * come back through presencePoll. pollUntil keeps only the events for one connection id, and
 * events for other ids are consumed from the shared queue and lost. The tests cover an echo round
 * trip, a server-initiated close reply, a refused certificate, and unusable URLs or ids.
 */
package uts.sdk.modules.fenviriaPresence

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import stubs.PresenceServer

class PresenceTest {
    /** Polls until connection id reports type; returns its events so far. */
    private fun pollUntil(id: String, type: String): List<JSONObject> {
        val seen = mutableListOf<JSONObject>()
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            val batch = JSONArray(presencePoll())
            for (i in 0 until batch.length()) {
                val event = batch.getJSONObject(i)
                // Event ids are numbers while presenceConnect returns decimal text, so the ids are
                // compared as strings.
                if (event.getInt("id").toString() == id) seen.add(event)
            }
            if (seen.any { it.getString("type") == type }) return seen
            Thread.sleep(20)
        }
        fail("no $type event for $id: $seen")
        // fail always throws; this line only satisfies the List return type.
        throw AssertionError()
    }

    @Test
    fun opensEchoesAndCloses() {
        PresenceServer().use { server ->
            val id = presenceConnect(server.url("ws"), "presence.v1")
            assertEquals("open", pollUntil(id, "open").single().getString("type"))
            // An odd digit count and a non-hex digit are both rejected before anything is sent.
            assertFalse(presenceSend(id.toInt(), "0a1"))
            assertFalse(presenceSend(id.toInt(), "zz"))
            assertTrue(presenceSend(id.toInt(), "00ff10a5"))
            // The server echoes each binary frame, so the same four bytes come back as one message
            // event.
            assertEquals("00ff10a5", pollUntil(id, "message").single().getString("hex"))

            presenceClose(id.toInt(), 4001, "bye")
            val closed = pollUntil(id, "closed").single()
            // The server closes with the same code and reason it received, so 4001 and "bye" come
            // back unchanged.
            assertEquals(4001, closed.getInt("code"))
            assertEquals("bye", closed.getString("reason"))
            // After the closed event the id is gone from the socket map, so sending fails.
            assertFalse(presenceSend(id.toInt(), "00"))
        }
    }

    @Test
    fun refusesServerWithOtherCertificate() {
        PresenceServer(tls = true).use { server ->
            val id = presenceConnect(server.url("wss"), "")
            val error = pollUntil(id, "error").single()
            // The error message is the text raised by the certificate check when the leaf differs
            // from the built-in one.
            assertEquals("服务器证书与内置证书不一致", error.getString("message"))
            assertFalse(presenceSend(id.toInt(), "00"))
        }
    }

    @Test
    fun refusesUnusableUrlAndUnknownId() {
        // A non-ws scheme and a ws URL with no host both return an empty id.
        assertEquals("", presenceConnect("http://127.0.0.1:9/presence", ""))
        assertEquals("", presenceConnect("ws://", ""))
        assertFalse(presenceSend(999_999, "00"))
        // Closing an unknown id must simply return without throwing.
        presenceClose(999_999, 1000, "")
    }
}
