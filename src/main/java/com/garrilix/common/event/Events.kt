package com.garrilix.common.event

/** Carries a code to whoever waits for it; 999 continues a withdrawal after its reward ad. */
class CodeEvent(val value: Int?)

/** A chat group page's video ad has ended: id is that page's hashCode. */
class ChatGroupFinishEvent(val id: Int, val type: Int?, val code: Int?, val param: String? = null)

/** The user's data changed; the home screen reloads it. */
class UpdateUserInfoEvent

/** Where a WeChat sign-in was started; its name comes back in BindWXEvent.position. */
enum class WechatLoginPosition { HOME }
