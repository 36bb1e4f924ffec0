package com.garrilix.common.app

/** App-wide flags shared by the pages. */
object AppGlobal {
    /** True while a WeChat sign-in is under way. */
    var wechatLoggingIn = false
        /**
         * Written only through setWechatLoggingIn.
         */
        private set

    fun setWechatLoggingIn(loggingIn: Boolean) {
        wechatLoggingIn = loggingIn
    }

    /** Ads are hidden for no user in this build. */
    fun isAdHidden(): Boolean = false
}
