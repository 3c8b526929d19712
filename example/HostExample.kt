/*
 * The start: plays the uni-app host for the two UTS modules and WeChat's reply, under Robolectric,
 * against the stand-ins of stubs/, and prints each call and what comes back.
 * Run: mvn -q test -Dtest=HostExample
 */
package example

import android.app.Activity
import com.tencent.mm.opensdk.modelbase.BaseResp
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.fenviria.vipmanager.wxapi.WXEntryActivity
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.PresenceServer
import stubs.WechatApp
import uts.sdk.modules.fenviriaPresence.presenceCloseByJs
import uts.sdk.modules.fenviriaPresence.presenceConnectByJs
import uts.sdk.modules.fenviriaPresence.presencePollByJs
import uts.sdk.modules.fenviriaPresence.presenceSendByJs
import uts.sdk.modules.fenviriaWechatCustomerService.OpenWechatCustomerServiceOptionsJSONObject
import uts.sdk.modules.fenviriaWechatCustomerService.WechatCustomerServiceError
import uts.sdk.modules.fenviriaWechatCustomerService.WechatCustomerServiceResult
import uts.sdk.modules.fenviriaWechatCustomerService.openWechatCustomerServiceByJs

@RunWith(RobolectricTestRunner::class)
class HostExample {
    private fun show(call: String, result: Any?) = println("$call -> $result")

    /** Polls for up to ten seconds until an event of type arrives. */
    private fun pollUntil(type: String) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            val events = presencePollByJs()
            // Empty batches are not printed, so only polls that return events show up.
            if (events != "[]") show("presencePollByJs()", events)
            val batch = JSONArray(events)
            // Returns on the first event of the wanted type in the batch; the other events taken
            // by this poll are not kept.
            if ((0 until batch.length()).any { batch.getJSONObject(it).getString("type") == type }) return
            Thread.sleep(50)
        }
        println("no $type event within ten seconds")
    }

    @Test
    fun run() {
        // use shuts the server down even when a step throws.
        PresenceServer().use { server ->
            val url = server.url("ws")
            // The id comes back as decimal text, and is "" only for a URL that cannot be opened,
            // so toInt below relies on the server URL being a valid ws URL.
            val id = presenceConnectByJs(url, "presence.v1")
            show("presenceConnectByJs(\"$url\", \"presence.v1\")", id)
            pollUntil("open")
            // The hex is sent as four bytes in one binary frame, and the server echoes them as a
            // message event.
            show("presenceSendByJs($id, \"cafe0102\")", presenceSendByJs(id.toInt(), "cafe0102"))
            pollUntil("message")
            presenceCloseByJs(id.toInt(), 1000, "done")
            println("presenceCloseByJs($id, 1000, \"done\")")
            // The closed event carries the code and reason that the server echoed back.
            pollUntil("closed")
        }
        PresenceServer(tls = true).use { server ->
            val url = server.url("wss")
            // The server's certificate is not the built-in one, so the connection fails during the
            // handshake and an error event follows.
            show("presenceConnectByJs(\"$url\", \"\") to a server with its own certificate", presenceConnectByJs(url, ""))
            pollUntil("error")
        }

        // The module needs a page activity; without one it fails with ACTIVITY_UNAVAILABLE.
        UTSAndroid.pageActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Has to be created before the call, because it installs the WeChat package at this SDK
        // level and registers the provider that receives the request.
        val wechat = WechatApp(671090490)
        openWechatCustomerServiceByJs(OpenWechatCustomerServiceOptionsJSONObject().also {
            it.appid = "wx-example"
            it.corpid = "ww-example"
            it.url = "https://example.com/kf/1"
            it.success = object : UTSCallback() {
                override fun invoke(vararg args: Any?) = show("success", "accepted=" + (args[0] as WechatCustomerServiceResult).accepted)
            }
            it.fail = object : UTSCallback() {
                override fun invoke(vararg args: Any?) = (args[0] as WechatCustomerServiceError).let { e -> show("fail", "${e.code} ${e.message}") }
            }
        })
        // Each entry lists the app id, the corp id and the url as WeChat's provider received them.
        show("openWechatCustomerServiceByJs: WeChat received", wechat.requests)
        // reply sends the response through the SDK's MMessageActV2 and returns the intent that
        // this started, which then launches WXEntryActivity.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, wechat.reply(BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get()
        // For ERR_USER_CANCEL the entry activity shows a toast saying the connection was
        // cancelled.
        show("WeChat replies ERR_USER_CANCEL: WXEntryActivity toast", ShadowToast.getTextOfLatestToast())
        // The entry activity finishes itself after it has handled the reply.
        show("WXEntryActivity finished", entry.isFinishing)
    }
}
