/*
 * Exposes PresenceTransport to the script layer as top-level functions. Each function forwards its
 * arguments unchanged except for Number ids and codes, which are narrowed with toInt(), so a value
 * of 3.9 becomes 3. Each ByJs variant only calls its plain counterpart, so the two behave the
 * same.
 */
package uts.sdk.modules.fenviriaPresence

import io.fenviria.vipmanager.presence.PresenceTransport

fun presenceConnect(url: String, subprotocol: String): String {
	return PresenceTransport.connect(url, subprotocol)
}

fun presenceSend(id: Number, hex: String): Boolean {
	return PresenceTransport.send(id.toInt(), hex)
}

fun presenceClose(id: Number, code: Number, reason: String) {
	PresenceTransport.close(id.toInt(), code.toInt(), reason)
}

fun presencePoll(): String {
	return PresenceTransport.poll()
}

fun presenceConnectByJs(url: String, subprotocol: String): String {
	return presenceConnect(url, subprotocol)
}

fun presenceSendByJs(id: Number, hex: String): Boolean {
	return presenceSend(id, hex)
}

fun presenceCloseByJs(id: Number, code: Number, reason: String) {
	presenceClose(id, code, reason)
}

fun presencePollByJs(): String {
	return presencePoll()
}
