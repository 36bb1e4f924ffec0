/* Part of the app's server stand-in (see AppServer). */
package com.garrilix.server

fun chatGroupRoutes(state: ServerState): Map<String, Route> = mapOf(
)
