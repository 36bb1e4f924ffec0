/*
 * Data holders for the chat group API's answers: messages, lists of them, page loads, money and
 * task progress, and claim results. Every field is a nullable var, so a key the server leaves out
 * of the Gson-parsed JSON reads as null.
 */
package com.garrilix.common.bean.chat_group

/** One chat message; type 1 red envelope, 2 left text, 3 right text, 4 ad. */
class ChatGroupMessageBean {
    var type: Int? = null
    var hb_status: Int? = null
    var group_type: Int? = null
    var name: String? = null
    var touxiang: String? = null
    var msg: String? = null
    var hongbao_id: String? = null
    var hb_type: Int? = null
    var ad_status: Int? = null
    var expire: Int? = null
}

/**
 * The base of every answer that carries messages, so each subclass's list is read the same way.
 * Subclasses add only their own flags.
 */
open class ChatGroupListBean {
    var list: List<ChatGroupMessageBean>? = null
}

/**
 * It adds nothing to the base, so the feed answer has the same JSON shape as the base list.
 */
class ChatGroupFeedMessageBean : ChatGroupListBean()

/** The answers to what the user sent. */
class ChatGroupMessageBackBean : ChatGroupListBean()

class ChatGroupRandomMessageBean : ChatGroupListBean()

class ChatGroupGetNextRedBean(var finish: Boolean? = null) : ChatGroupListBean()

class ChatGroupNewerRedExpireBean(var is_expire: Boolean? = null)

/**
 * Not the same class as DDHLMainModel.Result.HbTxTask: here the JSON names are snake_case and
 * total_num comes first.
 */
class HbTxTask(var total_num: Int? = null, var lq_num: Int? = null)

class EwTxTask(var sy_dk_num: Int? = null, var user_video_num: Int? = null, var video_num: Int? = null, var has_de_tx: Int? = null)

/**
 * ew_tx_task starts as an empty EwTxTask rather than null, so when the answer omits it, readers
 * get a task whose counts are all null.
 */
class ChatGroupPageRefreshBean(var user_money: String? = null, var ew_tx_task: EwTxTask? = EwTxTask(), var hb_tx_task: HbTxTask? = null)

/** pageActionType 1: the latest messages; 2: earlier ones (pullMoreAddPosition 1: at the top). */
class ChatGroupPageBean : ChatGroupListBean() {
    var pageActionType: Int? = null
    var pullMoreAddPosition: Int? = null
    var finish: Boolean? = null
    var people_num: Int? = null
    var user_money: String? = null
    var sy_dk_num: Int? = null
    var user_video_num: Int? = null
    var video_num: Int? = null
    var has_de_tx: Int? = null
    var hb_tx_task: HbTxTask? = null
    var static_oper_time: Int? = null
    var appear_ad_msg_num: Int? = null
    var ad_msg_rate: Int? = null
    var cpad_switch_mrscjrhbqym: Int? = null
    var cpad_switch_reward_run_view: Int? = null
}

/** A claimed envelope; xehb_num counts the small ones claimed. */
class ChatGroupResultBean(
    var hongbao_money: String? = null, var user_money: String? = null, var xehb_num: String? = null,
    var is_newer_red: Boolean? = null, var group_type: Int? = null
)
