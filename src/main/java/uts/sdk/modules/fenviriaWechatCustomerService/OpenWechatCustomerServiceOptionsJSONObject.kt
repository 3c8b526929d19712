package uts.sdk.modules.fenviriaWechatCustomerService

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * UTS 插件对外暴露的 JS 对象包装。
 */
open class OpenWechatCustomerServiceOptionsJSONObject : UTSJSONObject() {
	/** 微信开放平台移动应用 AppID。 */
	lateinit var appid: String
	/** 微信开放客服企业 ID。 */
	lateinit var corpid: String
	/** 微信开放客服 URL。 */
	lateinit var url: String
	/**
	 * Optional; when absent, the matching outcome never reaches JS.
	 */
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
