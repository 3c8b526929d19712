/*
 * Carries a failure's code and its user-facing message to a page's fail callback; both are set
 * once in init and are marked JsonNotNull.
 */
package uts.sdk.modules.fenviriaWechatCustomerService

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 打开微信客服请求失败的错误信息。
 */
open class WechatCustomerServiceError(code: String, message: String) : UTSObject() {
	/** 错误码，例如 WECHAT_NOT_INSTALLED。 */
	@JsonNotNull
	var code: String
	
	/** 给用户看的错误说明。 */
	@JsonNotNull
	var message: String
	
	init {
		this.code = code
		this.message = message
	}
}
