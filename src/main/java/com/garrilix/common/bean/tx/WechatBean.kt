package com.garrilix.common.bean.tx

/** The WeChat user that signed in. */
class WechatBean(val nickname: String? = null, val headimgurl: String? = null, val token: String? = null)
