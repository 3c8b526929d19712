/*
 * Drives openWechatCustomerServiceByJs and WXEntryActivity under Robolectric, with WechatApp
 * installing the WeChat package at a chosen SDK level and recording requests through its content
 * provider. Each open call must report exactly one outcome through success or fail; recorder
 * stores it in outcomes and failure() takes it out and returns its code. showPage runs before each
 * test so that a page activity exists, and tests that need WeChat create WechatApp before calling
 * open.
 */
package uts.sdk.modules.fenviriaWechatCustomerService

import android.app.Activity
import android.content.Intent
import com.tencent.mm.opensdk.modelbase.BaseResp
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.fenviria.vipmanager.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import stubs.WechatApp

@RunWith(RobolectricTestRunner::class)
class WechatCustomerServiceTest {
    private val url = "https://example.com/kf/1"
    private val outcomes = mutableListOf<Pair<String, Any?>>()

    private fun recorder(kind: String) = object : UTSCallback() {
        // args.single() throws unless the callback gets exactly one argument, so each callback
        // must pass one result object.
        override fun invoke(vararg args: Any?): Any? = outcomes.add(kind to args.single())
    }

    private fun open(corpid: String = "ww-corp") = openWechatCustomerServiceByJs(
        OpenWechatCustomerServiceOptionsJSONObject().also {
            it.appid = "wx-app"
            it.corpid = corpid
            it.url = url
            it.success = recorder("success")
            it.fail = recorder("fail")
        }
    )

    /** The code of the one outcome since the last call, which must be a failure. */
    private fun failure(): String {
        // single() fails on zero or several outcomes, which is how the test proves that each open
        // reports exactly once.
        val (kind, error) = outcomes.single()
        outcomes.clear()
        assertEquals("fail", kind)
        return (error as WechatCustomerServiceError).code
    }

    private fun launch(intent: Intent) = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()

    @Before
    fun showPage() {
        UTSAndroid.pageActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun opensChatThroughWechat() {
        val wechat = WechatApp(671090490)
        open()
        // The provider stores the query's selectionArgs in order: app id, corp id, url.
        assertEquals(listOf(listOf("wx-app", "ww-corp", url)), wechat.requests)
        val (kind, result) = outcomes.single()
        assertEquals("success", kind)
        assertTrue((result as WechatCustomerServiceResult).accepted)
    }

    @Test
    fun failsOnceWithTheFirstMissingPrerequisite() {
        // The order of failures is fixed: no page activity, then blank arguments, then no WeChat,
        // then too old an SDK level.
        UTSAndroid.pageActivity = null
        open()
        assertEquals("ACTIVITY_UNAVAILABLE", failure())
        showPage()
        // Whitespace only, here a space and a tab, counts as a missing corp id.
        open(corpid = " \t")
        assertEquals("INVALID_ARGUMENT", failure())
        open()
        assertEquals("WECHAT_NOT_INSTALLED", failure())
        // A level one below the one used in opensChatThroughWechat must be refused as unsupported.
        val wechat = WechatApp(671090489)
        open()
        assertEquals("WECHAT_API_UNSUPPORTED", failure())
        // None of the failed calls reached WeChat's provider.
        assertEquals(emptyList<Any>(), wechat.requests)
    }

    @Test
    fun entryTakesTheReplyAndFinishes() {
        val wechat = WechatApp(671090490)
        val cancelled = launch(wechat.reply(BaseResp.ErrCode.ERR_USER_CANCEL))
        assertEquals("已取消微信客服连接。", ShadowToast.getTextOfLatestToast())
        assertTrue(cancelled.isFinishing)

        ShadowToast.reset()
        val accepted = launch(wechat.reply(BaseResp.ErrCode.ERR_OK))
        // A successful reply shows no toast, and the activity still finishes.
        assertNull(ShadowToast.getLatestToast())
        assertTrue(accepted.isFinishing)

        // An intent with none of the SDK's extras is not recognized, which shows the retry toast
        // and finishes.
        val foreign = launch(Intent(RuntimeEnvironment.getApplication(), WXEntryActivity::class.java))
        assertEquals("微信客服返回的信息未能识别，请稍后重试。", ShadowToast.getTextOfLatestToast())
        assertTrue(foreign.isFinishing)
    }

    @Test
    fun replyResolvesToTheExportedEntry() {
        val reply = WechatApp(671090490).reply(BaseResp.ErrCode.ERR_OK)
        // The reply intent names WXEntryActivity explicitly, so it must resolve to it, and it must
        // be exported because WeChat starts it from another app.
        val target = RuntimeEnvironment.getApplication().packageManager.resolveActivity(reply, 0)!!.activityInfo
        assertEquals(WXEntryActivity::class.java.name, target.name)
        assertTrue(target.exported)
    }
}
