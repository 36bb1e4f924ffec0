/* Part of the app's server stand-in (see AppServer). */
package com.garrilix.server

fun taskRoutes(state: ServerState): Map<String, Route> = mapOf(
)
