/*
 * Stand-in for the WeChat app, which can't be had here. Under Robolectric it installs the package
 * com.tencent.mm at the open-SDK level that the caller gives, takes the SDK's customer-service requests
 * through WeChat's content provider, and replies to the app the way WeChat does, through the SDK's
 * MMessageActV2.
 */
package stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class WechatApp(supportApi: Int) {
    private val app = RuntimeEnvironment.getApplication()
    private val provider: Provider

    /** What each openCustomerServiceChat request carried: app id, corp id, url. */
    val requests get() = provider.requests

    init {
        val wechat = PackageInfo()
        wechat.packageName = "com.tencent.mm"
        wechat.applicationInfo = ApplicationInfo().also {
            it.packageName = wechat.packageName
            it.metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi) }
        }
        shadowOf(app.packageManager).installPackage(wechat)
        provider = Robolectric.setupContentProvider(Provider::class.java, "com.tencent.mm.sdk.comm.provider")
    }

    /** Sends a customer-service response with errCode to the app; returns the intent that this starts. */
    fun reply(errCode: Int): Intent {
        val bundle = Bundle()
        WXOpenCustomerServiceChat.Resp().apply { this.errCode = errCode }.toBundle(bundle)
        // handleIntent checks this extra; MMessageActV2 writes the token under another key
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        val args = MMessageActV2.Args()
        args.targetPkgName = "org.fenviria.vipmanager"
        args.targetClassName = "org.fenviria.vipmanager.wxapi.WXEntryActivity"
        args.content = "weixin://sendresp"
        args.bundle = bundle
        MMessageActV2.send(app, args)
        return shadowOf(app).nextStartedActivity
    }

    class Provider : ContentProvider() {
        val requests = mutableListOf<List<String>>()

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
            if (uri.lastPathSegment == "openCustomerServiceChat") requests.add(selectionArgs.orEmpty().toList())
            return null
        }

        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }
}
