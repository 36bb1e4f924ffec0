/* Part of the app's server stand-in (see AppServer): the chat groups 1-3, their messages and red envelopes. */
package com.garrilix.server

import java.math.BigDecimal
import java.util.Random

/** hb_type 1 opens after a video, 2 small, 3 newer after a video, 4 newer; claimable for expire + 10 s. */
private class Red(val id: String, val group: Int, var hbType: Int, val adStatus: Int, val amount: BigDecimal, val expire: Int) {
    /**
     * Fixed at creation: a group 3 envelope (expire 3) is claimable for 13 s, any other (expire
     * 600) for 610 s.
     */
    val expiresAt = System.currentTimeMillis() + (expire + 10) * 1000L
    var claimed = false
    /**
     * Set by chat_group/random when a newer envelope of the same group appears; claim then refuses
     * with 4003.
     */
    var runOut = false
    fun expired() = System.currentTimeMillis() > expiresAt
}

/**
 * All routes share the state below across requests; AppServer answers under one lock, so these
 * mutations never interleave.
 */
fun chatGroupRoutes(state: ServerState): Map<String, Route> {
    val rnd = Random()
    val names = listOf("好运来", "小鱼儿", "财神爷", "阿福")
    val texts = listOf("大家好！", "刚抢到一个红包", "今天手气真好", "谢谢老板")
    // Envelopes are never removed, so ids hb1, hb2, … stay unique.
    val reds = HashMap<String, Red>()
    val sent = HashMap<Int, MutableList<String>>()
    // The one newer envelope, made on group 1's first latest page and reused after.
    var newer: Red? = null
    // Counted across groups 1 and 2 together.
    var randomCount = 0
    var group3Left = 5
    // Only type 2 claims count here; claim reports it as xehb_num.
    var smallClaimed = 0

    fun message(type: Int, text: String = texts[rnd.nextInt(texts.size)], name: String = names[rnd.nextInt(names.size)]) =
        mapOf("type" to type, "name" to name, "touxiang" to "", "msg" to text)
    fun ad() = message(4, "看视频赚零花钱", "推广")
    fun newRed(group: Int, hbType: Int, adStatus: Int = 0): Red {
        // Types 3 and 4 pay 1.00; type 2 pays 0.01–0.10; type 1 pays 0.10–0.59 (e.g. 37 cents
        // becomes 0.37).
        val cents = if (hbType > 2) 100 else if (hbType == 2) 1 + rnd.nextInt(10) else 10 + rnd.nextInt(50)
        val red = Red("hb${reds.size + 1}", group, hbType, adStatus, BigDecimal(cents).movePointLeft(2), if (group == 3) 3 else 600)
        reds[red.id] = red
        return red
    }
    fun show(red: Red) = message(1, if (red.hbType > 2) "新人专享红包" else "恭喜发财，大吉大利") +
        mapOf("hongbao_id" to red.id, "hb_type" to red.hbType, "ad_status" to red.adStatus, "expire" to red.expire)
    // The modulo uses the value before the decrement: 5, 4, 3, 2, 1 give types 2, 1, 2, 1, 2, then
    // null for good.
    fun nextRed() = if (group3Left <= 0) null else newRed(3, 1 + group3Left-- % 2)
    fun tasks() = mapOf(
        "sy_dk_num" to state.payoutsLeftToday, "user_video_num" to state.videosWatched,
        "video_num" to state.videosForLottery, "has_de_tx" to if (state.withdrawalsLeftToday <= 0) 1 else 0
    )
    fun hbTask() = mapOf("total_num" to state.redCountForWithdraw, "lq_num" to state.claimedRedCount)
    // Checks run in this order, so an envelope both claimed and expired is refused as claimed
    // (4001).
    fun claim(red: Red?): Map<String, Any?> {
        when {
            red == null -> throw Refusal(4004, "该红包已失效！")
            red.claimed -> throw Refusal(4001, "该红包已领取！")
            red.runOut -> throw Refusal(4003, "该红包已领完！")
            red.expired() -> throw Refusal(4002, "该红包已过期！")
        }
        // Non-null here, since the when throws for null.
        red!!.claimed = true
        state.addMoney(red.amount)
        state.claimedRedCount++
        if (red.hbType == 1 || red.hbType == 3) state.videosWatched++
        if (red.hbType == 2) smallClaimed++
        return mapOf("hongbao_money" to red.amount.toPlainString(), "user_money" to state.moneyText(), "xehb_num" to "$smallClaimed")
    }

    return mapOf(
        // Action 1: the latest messages with the group's envelopes; 2: earlier messages, for the top.
        "chat_group/page" to { req ->
            val group = req.int("group_type")
            // Any action other than 1 is treated as an earlier page: three plain messages, no
            // envelopes.
            val action = req.int("page_action_type")
            val list = MutableList(if (action == 1) 4 else 3) { message(2) }
            var finish = false
            if (action == 1) {
                list += ad()
                // The user's own sent messages come back as type 3 under the current nickname.
                sent[group]?.forEach { list += message(3, it, state.nickname) }
                when (group) {
                    1 -> {
                        list += show(newRed(1, 1))
                        // The newer envelope: after a video the first time, at once when shown again.
                        val n = newer
                        // The hbType change to 4 is kept, so claiming it after a reshow no longer
                        // counts a watched video.
                        if (n == null) newer = newRed(1, 3).also { list += show(it) }
                        else if (!n.claimed && !n.expired()) list += show(n.apply { hbType = 4 })
                    }
                    // Two small envelopes, the second with ad_status 1.
                    2 -> list += listOf(show(newRed(2, 2)), show(newRed(2, 2, 1)))
                    else -> nextRed()?.let { list += show(it) } ?: run { finish = true }
                }
            }
            // people_num is 188 + 100 × group, e.g. 288 for group 1.
            mapOf(
                "pageActionType" to action, "pullMoreAddPosition" to 1, "finish" to finish, "list" to list,
                "people_num" to 188 + 100 * group, "user_money" to state.moneyText(), "hb_tx_task" to hbTask(),
                "static_oper_time" to 3, "appear_ad_msg_num" to 3, "ad_msg_rate" to 5,
                "cpad_switch_mrscjrhbqym" to 1, "cpad_switch_reward_run_view" to 2
            ) + tasks()
        },
        // Every fourth message of groups 1 and 2 is a new envelope, unless one is being opened
        // (status 2); the group's older ones have run out then.
        "chat_group/random" to { req ->
            val group = req.int("group_type")
            // Short-circuit: randomCount only advances on status "0" requests outside group 3, so
            // the fourth such request brings the envelope, with hbType equal to the group.
            val red = req.str("status") == "0" && group != 3 && ++randomCount % 4 == 0
            if (red) reds.values.filter { it.group == group && it.hbType < 3 && !it.claimed }.forEach { it.runOut = true }
            mapOf("list" to listOf(if (red) show(newRed(group, group)) else message(2)))
        },
        "chat_group/feed" to { _ -> mapOf("list" to listOf(ad())) },
        "chat_group/next_red" to { _ ->
            val red = nextRed()
            // Ignores the group asked for; finish turns true once group 3's five envelopes are
            // used up.
            mapOf("finish" to (red == null), "list" to listOfNotNull(red?.let(::show)))
        },
        "chat_group/take" to { req -> claim(reds[req.str("hongbao_id")]) },
        "chat_group/newer_check" to { _ -> mapOf("is_expire" to (newer?.run { claimed || expired() } != false)) },
        "chat_group/newer_take" to { _ -> claim(newer) },
        "chat_group/user_money" to { _ -> mapOf("user_money" to state.moneyText(), "ew_tx_task" to tasks(), "hb_tx_task" to hbTask()) },
        // What the user says stays in the group.
        "chat_group/send" to { req ->
            sent.getOrPut(req.int("group_type")) { mutableListOf() } += req.str("msg")
            // The reply is one random message from another member, not the sent text.
            mapOf("list" to listOf(message(2)))
        },
    )
}
