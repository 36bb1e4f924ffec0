/* Part of the app's server stand-in (see AppServer): the app config, the home data and sign-in. */
package com.garrilix.server

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO

/** The chat groups by type, as the chat group page knows them. */
private val groups = listOf(1 to "新人福利群", 2 to "红包交流群", 3 to "拼手气红包群")

/** A one-colour picture as a data URL: the head image WeChat would host for that user. */
private fun headImage(rgb: Int): String {
    val image = BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, rgb) }
    val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    return "data:image/png;base64," + Base64.getEncoder().encodeToString(png)
}

fun appRoutes(state: ServerState): Map<String, Route> {
    var newUserDataHad = false
    val usedCodes = HashSet<String>()
    return mapOf(
        // Sign-in is asked for until the user has signed in once.
        "app/config" to { _ ->
            mapOf(
                "is_show_wechat_sign_in" to (state.token == null),
                "userData" to mapOf("is_xryd" to newUserDataHad),
                "xehb_ad_cp_rate" to "3"
            )
        },
        "home/new_user_data" to { _ ->
            newUserDataHad = true
            mapOf("is_xryd" to newUserDataHad)
        },
        // Every 2nd return from a chat group shows an ad; the once-a-day home ad is on.
        "home/data" to { _ ->
            mapOf(
                "userName" to state.nickname,
                "userMoney" to state.money.toDouble(),
                "userPic" to state.avatar,
                "kefuUrl" to state.baseUrl + "page/kefu",
                "hbTxTask" to mapOf("lqNum" to state.claimedRedCount, "totalNum" to state.redCountForWithdraw),
                "list" to groups.map { (type, name) -> mapOf("type" to type, "name" to name) },
                "cpFrequencyFromGroup" to 2,
                "cpadSwitchMrscjrsy" to 1
            )
        },
        // A WeChat code signs in once; the user (name, head image) is derived from it.
        "user/wechat_login" to { req ->
            val code = req.str("code")
            if (code.length < 8 || !usedCodes.add(code)) throw Refusal(40029, "微信授权码无效")
            state.nickname = "微信用户" + code.take(4).uppercase()
            state.avatar = headImage(code.hashCode() and 0xFFFFFF)
            state.token = UUID.randomUUID().toString()
            mapOf("nickname" to state.nickname, "headimgurl" to state.avatar, "token" to state.token)
        },
        "page/kefu" to { _ ->
            "<html><head><meta charset=\"utf-8\"></head><body><h3>人工客服</h3><p>${state.nickname}，您好！" +
                "余额 ${state.moneyText()} 元，请描述您的问题。</p></body></html>"
        },
    )
}
