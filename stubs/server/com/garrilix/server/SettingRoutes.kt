/* Part of the app's server stand-in (see AppServer): the settings list, the update check, log out and the web pages. */
package com.garrilix.server

private fun page(title: String, text: String) =
    "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h3>$title</h3><p>$text</p></body></html>"

/** 101 -> "1.0.1", as the app's versionCode 100 is "1.0.0". */
private fun versionName(code: Int) = "${code / 100}.${code / 10 % 10}.${code % 10}"

fun settingRoutes(state: ServerState): Map<String, Route> = mapOf(
    // The update item has its red dot while a version newer than the app's exists.
    "setting/list" to { req ->
        mapOf(
            "aboutList" to listOf(
                mapOf("id" to 1, "text" to "检查更新", "notice" to (state.latestVersion > req.int("version_code"))),
                mapOf("id" to 2, "text" to "隐私政策", "url" to state.baseUrl + "page/privacy_policy"),
                mapOf("id" to 3, "text" to "关于我们"),
                mapOf("id" to 8, "text" to "撤回隐私授权"),
                mapOf("id" to 9, "text" to "退出登录")
            )
        )
    },
    "setting/check_update" to { req ->
        val latest = state.latestVersion
        if (latest <= req.int("version_code")) null
        else mapOf(
            "version" to latest, "versionName" to versionName(latest), "content" to "红包群新增更多红包，修复已知问题",
            "url" to state.baseUrl + "page/download?version=$latest"
        )
    },
    "user/logout" to { _ ->
        state.token = null
        null
    },
    "page/privacy_policy" to { _ -> page("隐私政策", "我们仅为红包与提现服务收集必要信息，未经您同意不提供给第三方。") },
    "page/sdk_list" to { _ -> page("第三方SDK列表", "微信登录SDK：微信授权登录；广告SDK：展示广告。") },
    "page/user_agreement" to { _ -> page("用户协议", "红包金额以服务器记录为准，提现须遵守每日次数限制。") },
    "page/download" to { req -> page("下载 v" + versionName(req.int("version")), "新版本安装包下载中。") },
)
