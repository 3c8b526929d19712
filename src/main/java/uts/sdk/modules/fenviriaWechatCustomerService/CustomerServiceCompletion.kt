/*
 * Reports exactly one outcome per open request. The first call to fail or succeed sets completed,
 * and any later call of either kind returns without doing anything.
 */
package uts.sdk.modules.fenviriaWechatCustomerService

/**
 * 保证 success/fail 回调在同一次客服打开请求中只触发一次。
 */
open class CustomerServiceCompletion(var options: OpenWechatCustomerServiceOptions) {
	/** 防止同一次请求被重复完成。 */
	var completed = false
	
	/** 以错误码返回失败原因。 */
	fun fail(code: String, message: String) {
		if (completed) {
			return
		}
		
		// The flag is set before the callback runs, so a callback that calls fail or succeed again
		// is ignored. The flag is also set when the callback is null.
		completed = true
		val error = WechatCustomerServiceError(code = code, message = message)
		options.fail?.invoke(error)
	}
	
	/** 返回发送请求成功的结果，不代表微信客服页面一定完成打开。 */
	fun succeed() {
		if (completed) {
			return
		}
		
		completed = true
		val result = WechatCustomerServiceResult(accepted = true)
		options.success?.invoke(result)
	}
}
