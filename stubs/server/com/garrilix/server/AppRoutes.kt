/* Part of the app's server stand-in (see AppServer): the app config, the home data and sign-in. */
package com.garrilix.server

fun appRoutes(state: ServerState): Map<String, Route> = mapOf(
    // Sign-in is asked for until the user has signed in once.
    "app/config" to { _ ->
        mapOf(
            "is_show_wechat_sign_in" to (state.token == null),
            "userData" to mapOf("is_xryd" to false),
            "xehb_ad_cp_rate" to "3"
        )
    },
)
