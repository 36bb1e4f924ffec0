package com.garrilix.feed.chat_group.bean

/** The list items of a chat group; their JSON names are ChatGroupMessageBean's. */
open class MessageBean {
    /**
     * Field names are the JSON keys, so renaming one stops it from being filled.
     */
    var name: String? = null
    var touxiang: String? = null
    var msg: String? = null
}

class MessageLeftTextBean : MessageBean()

class MessageRightTextBean : MessageBean() {
    var type: Int? = null
}

class MessageLeftADBean : MessageBean()

/** hb_status: 1 unclaimed, 2 claimed, 3 expired, 4 invalid, 5 run out. */
class MessageLeftRedEnvelopeBean : MessageBean() {
    var hongbao_id: String? = null
    var hb_type: Int? = null
    var ad_status: Int? = null
    var expire: Int? = null
    var hb_status: Int? = null
}
