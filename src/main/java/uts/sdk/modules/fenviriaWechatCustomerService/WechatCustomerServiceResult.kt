/*
 * The success payload. accepted defaults to false, but succeed() always builds it with true.
 */
package uts.sdk.modules.fenviriaWechatCustomerService

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 打开微信客服请求成功的返回结果。
 */
open class WechatCustomerServiceResult(accepted: Boolean = false) : UTSObject() {
	/** 微信 SDK 是否成功接收并处理请求。 */
	@JsonNotNull
	var accepted: Boolean
	
	init {
		this.accepted = accepted
	}
}
