package com.garrilix.common.bean.walk

/** WeChat's answer to a sign-in: the code to sign in with, or resultCode != 0 when there is none. */
class BindWXEvent(val code: String?, val position: String?, val resultCode: Int = 0)
