/*
 * Creates one completion per request, checks that a current activity exists, and posts the real
 * work to that activity's UI thread. Results arrive only through callbacks, which can run after
 * this function returns.
 */
package uts.sdk.modules.fenviriaWechatCustomerService

import io.dcloud.uts.UTSAndroid

/**
 * 打开微信开放客服会话。
 */
fun openWechatCustomerService(options: OpenWechatCustomerServiceOptions) {
	val completion = CustomerServiceCompletion(options)
	val activity = UTSAndroid.getUniActivity()
	if (activity == null) {
		completion.fail(
			code = "ACTIVITY_UNAVAILABLE",
			message = "当前页面不可用，请返回后重试。"
		)
		return
	}
	
	try {
		// The runnable and the catch below share the same completion, so only one outcome is ever
		// reported.
		activity.runOnUiThread(OpenWechatCustomerServiceRunnable(
			activity = activity,
			options = options,
			completion = completion
		))
	} catch (_: Throwable) {
		completion.fail(
			code = "WECHAT_SDK_ERROR",
			message = "调用微信客服失败，请稍后重试。"
		)
	}
}

fun openWechatCustomerServiceByJs(options: OpenWechatCustomerServiceOptionsJSONObject) {
	// The lateinit fields are read here, outside any try. If a field was never set, the exception
	// goes straight to the caller and no fail callback is invoked.
	openWechatCustomerService(
		options = OpenWechatCustomerServiceOptions(
			appid = options.appid,
			corpid = options.corpid,
			url = options.url,
			success = { result ->
				options.success?.invoke(result)
			},
			fail = { error ->
				options.fail?.invoke(error)
			}
		)
	)
}
