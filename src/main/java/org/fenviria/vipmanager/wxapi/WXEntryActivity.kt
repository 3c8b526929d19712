/*
 * Receives Intents that WeChat returns to the app, both when the Activity is created and when an
 * Intent is delivered again later, and passes them to the WeChat SDK, which then calls back onResp
 * or onReq on this Activity. Both callbacks and every error path call finish(), so the Activity
 * lives only long enough to handle one return. Failures are shown as long Toasts because the
 * Activity closes immediately afterwards.
 */
package org.fenviria.vipmanager.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信开放客服 SDK 的应用内回调入口。
 *
 * 接住微信返回的 Intent 并转发到微信 SDK 处理。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		handleWechatIntent(intent)
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// Replacing the stored Intent keeps getIntent() pointing at the latest delivery instead of
		// the one that created the Activity.
		setIntent(intent)
		handleWechatIntent(intent)
	}

	override fun onResp(response: BaseResp) {
		// 开放客服会话请求的响应类型
		if (response.type == ConstantsAPI.COMMAND_OPEN_CUSTOMER_SERVICE_CHAT && response.errCode != BaseResp.ErrCode.ERR_OK) {
			val message = when (response.errCode) {
				BaseResp.ErrCode.ERR_AUTH_DENIED -> "微信客服授权失败，请稍后重试。"
				BaseResp.ErrCode.ERR_USER_CANCEL -> "已取消微信客服连接。"
				BaseResp.ErrCode.ERR_UNSUPPORT -> "当前微信版本不支持客服会话，请升级微信后重试。"
				else -> "微信客服打开失败（错误码 ${response.errCode}），请稍后重试。"
			}

			showCustomerServiceError(message)
		}

		finish()
	}

	/**
	 * Requests that WeChat starts are not acted on, and the Activity simply closes.
	 */
	override fun onReq(request: BaseReq) {
		finish()
	}

	private fun handleWechatIntent(target: Intent?) {
		if (target == null) {
			finish()
			return
		}

		try {
			// A new API object is built and registered for each Intent, and registration must
			// succeed before handleIntent is called.
			val api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false)
			if (!api.registerApp(WECHAT_APP_ID)) {
				showCustomerServiceError("微信客服回调初始化失败，请稍后重试。")
				finish()
				return
			}

			// A false result means the SDK did not recognise the Intent. A true result leaves
			// closing to onResp or onReq.
			if (!api.handleIntent(target, this)) {
				showCustomerServiceError("微信客服返回的信息未能识别，请稍后重试。")
				finish()
			}
		} catch (_: Exception) {
			showCustomerServiceError("微信客服返回失败，请稍后重试。")
			finish()
		}
	}

	/**
	 * The application context is used because this Activity is finishing when the toast is shown.
	 */
	private fun showCustomerServiceError(message: String) {
		Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
	}

	companion object {
		private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
	}
}
