/* Part of the app's server stand-in (see AppServer). */
package com.garrilix.server

fun settingRoutes(state: ServerState): Map<String, Route> = mapOf(
)
