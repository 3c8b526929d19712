/*
 * Holds the typed request parameters. The three strings cannot be null but may be empty or only
 * whitespace, and the runnable rejects such values after trimming them. A null callback means that
 * outcome is silently dropped.
 */
package uts.sdk.modules.fenviriaWechatCustomerService

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 微信开放客服请求参数。
 */
open class OpenWechatCustomerServiceOptions(
	appid: String,
	corpid: String,
	url: String,
	success: ((res: WechatCustomerServiceResult) -> Unit)? = null,
	fail: ((error: WechatCustomerServiceError) -> Unit)? = null
) : UTSObject() {
	/** 微信开放平台移动应用 AppID。 */
	@JsonNotNull
	var appid: String
	
	/** 微信开放客服企业 ID。 */
	@JsonNotNull
	var corpid: String
	
	/** 微信开放客服 URL。 */
	@JsonNotNull
	var url: String
	
	/** 微信 SDK 成功受理请求后的回调。 */
	var success: ((res: WechatCustomerServiceResult) -> Unit)?
	
	/** 参数校验、微信 SDK 或系统调用失败后的回调。 */
	var fail: ((error: WechatCustomerServiceError) -> Unit)?
	
	init {
		this.appid = appid
		this.corpid = corpid
		this.url = url
		this.success = success
		this.fail = fail
	}
}
