/*
 * Validates the request on the UI thread and sends it. It checks that the activity is still alive,
 * then that all three trimmed values are non-blank, then that WeChat is installed, supports the
 * required API level and accepts registration, and finally that sendReq succeeds. The first step
 * that fails returns early with its own error code. Success means only that sendReq accepted the
 * request, and any later reply from WeChat is not seen here.
 */
package uts.sdk.modules.fenviriaWechatCustomerService

import android.app.Activity
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 在 Activity UI 线程中完成微信 SDK 初始化与客服请求发送。
 */
open class OpenWechatCustomerServiceRunnable(
	var activity: Activity,
	var options: OpenWechatCustomerServiceOptions,
	var completion: CustomerServiceCompletion
) : Runnable {
	override fun run() {
		// The activity can close between posting this runnable and running it.
		if (activity.isFinishing || activity.isDestroyed) {
			completion.fail(
				code = "ACTIVITY_UNAVAILABLE",
				message = "当前页面已关闭，请返回后重试。"
			)
			return
		}
		// Trimmed copies go to the blank check and to WeChat, so whitespace-only values count as missing.
		val currentAppId = options.appid.trim()
		val currentCorpId = options.corpid.trim()
		val currentUrl = options.url.trim()
		if (currentAppId.length == 0 || currentCorpId.length == 0 || currentUrl.length == 0) {
			completion.fail(
				code = "INVALID_ARGUMENT",
				message = "微信客服参数不完整，请稍后重试。"
			)
			return
		}
		
		// The installation and version checks come before registerApp, so nothing is registered
		// when WeChat is missing or too old.
		try {
			val api = WXAPIFactory.createWXAPI(activity, currentAppId, false)
			if (!api.isWXAppInstalled()) {
				completion.fail(
					code = "WECHAT_NOT_INSTALLED",
					message = "未检测到微信，请安装微信后重试。"
				)
				return
			}
			// 支持开放客服会话所需的最低微信 SDK 版本
			if (api.wxAppSupportAPI < Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
				completion.fail(
					code = "WECHAT_API_UNSUPPORTED",
					message = "当前微信版本暂不支持客服会话，请升级微信后重试。"
				)
				return
			}
			if (!api.registerApp(currentAppId)) {
				completion.fail(
					code = "WECHAT_REGISTER_FAILED",
					message = "微信应用注册失败，请稍后重试。"
				)
				return
			}
			
			val request = WXOpenCustomerServiceChat.Req()
			request.corpId = currentCorpId
			request.url = currentUrl
			if (!api.sendReq(request)) {
				completion.fail(
					code = "WECHAT_REQUEST_REJECTED",
					message = "微信未接受客服请求，请稍后重试。"
				)
				return
			}
			
			// Success is reported only after sendReq returns true.
			completion.succeed()
		} catch (_: Throwable) {
			// Catching Throwable means that SDK errors as well as exceptions become a
			// WECHAT_SDK_ERROR instead of escaping on the UI thread.
			completion.fail(
				code = "WECHAT_SDK_ERROR",
				message = "调用微信客服失败，请稍后重试。"
			)
		}
	}
}
