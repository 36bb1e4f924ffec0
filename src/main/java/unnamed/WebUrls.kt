package unnamed

import com.garrilix.common.app.BaseApplication
import com.garrilix.feed.R

/** The app's web pages by name, served by the app's server. */
object WebUrls {
    private val paths = mapOf("第三方SDK列表" to "page/sdk_list", "用户协议" to "page/user_agreement")

    fun getUrl(name: String): String =
        BaseApplication.instance.getString(R.string.api_base_url) + paths.getValue(name)
}
