/*
 * Receives the outcome of a WeChat login: its data, or an error message.
 */
package unnamed

import com.garrilix.common.bean.tx.WechatBean

interface WechatLoginListener {
    fun onWechatLoginSuccess(weChatBean: WechatBean?)

    fun onWechatLoginFail(error: String?)
}
