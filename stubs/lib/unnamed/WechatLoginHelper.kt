/*
 * Stand-in for the WeChat SDK's sign-in: login() answers as the WeChat app would, posting BindWXEvent
 * with a one-time code and the position that asked; loginWithCode() signs in through the app's server.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.garrilix.common.bean.walk.BindWXEvent
import com.garrilix.common.event.UpdateUserInfoEvent
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.HomeApi
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.UUID

class WechatLoginHelper(private val activity: FragmentActivity, private val listener: WechatLoginListener) {
    private var position: String? = null

    fun getPosition(): String? = position

    fun login(position: String) {
        this.position = position
        val code = UUID.randomUUID().toString().replace("-", "")
        Handler(Looper.getMainLooper()).post { EventBus.getDefault().post(BindWXEvent(code, position)) }
    }

    fun loginWithCode(code: String?) {
        activity.lifecycleScope.launch {
            val result = ApiClient.request { ApiClient.service(HomeApi::class.java).wechatLogin(code ?: "") }
            val token = result.data?.token
            if (token.isNullOrEmpty()) {
                listener.onWechatLoginFail(result.message)
            } else {
                UserManager.login(token)
                // The user changed: pages showing the old one's data reload it (an earlier answer may be late).
                EventBus.getDefault().post(UpdateUserInfoEvent())
                listener.onWechatLoginSuccess(result.data)
            }
        }
    }
}
