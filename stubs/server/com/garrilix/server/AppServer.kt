/*
 * Stand-in for the app's own server, which can't be had here: a small HTTP server on loopback that
 * keeps one user's state in memory and computes every answer from that state and the request.
 * Answers are the app's envelope {code, msg, data}; code 0 is success, any other code a refusal.
 * Tests and the start example run it in-process on the address of the api_base_url setting.
 */
package com.garrilix.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder

/** One request's parameters: the query string and the form body together. */
class Request(val params: Map<String, String>) {
    fun str(name: String): String = params[name] ?: ""
    fun int(name: String, default: Int = 0): Int = params[name]?.toIntOrNull() ?: default
}

/** Thrown by a route to refuse a request: the app shows msg. */
class Refusal(val code: Int, message: String) : Exception(message)

/** A route answers with the envelope's data; a String starting with "<" is sent as an HTML page. */
typealias Route = (Request) -> Any?

object AppServer {
    lateinit var state: ServerState
        private set
    /** Kept JVM-wide: each Robolectric sandbox has its own AppServer, but the port is one. */
    private const val SERVER_KEY = "com.garrilix.server"
    private val gson = Gson()

    /** Starts a fresh server (new state) on the host and port of baseUrl. */
    fun start(baseUrl: String) {
        stop()
        state = ServerState()
        state.baseUrl = baseUrl
        val routes = HashMap<String, Route>()
        routes += appRoutes(state)
        routes += settingRoutes(state)
        routes += chatGroupRoutes(state)
        routes += withdrawRoutes(state)
        routes += taskRoutes(state)
        val uri = URI(baseUrl)
        val http = HttpServer.create(InetSocketAddress(uri.host, uri.port), 0)
        http.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val request = Request(parse(exchange.requestURI.rawQuery) + parse(body))
            val route = routes[exchange.requestURI.path.trimStart('/')]
            val (type, text) = synchronized(this) { answer(route, request) }
            val bytes = text.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
            exchange.sendResponseHeaders(if (route == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
        System.getProperties()[SERVER_KEY] = http
    }

    fun stop() {
        (System.getProperties().remove(SERVER_KEY) as? HttpServer)?.stop(0)
    }

    private fun answer(route: Route?, request: Request): Pair<String, String> {
        if (route == null) return "text/plain" to "not found"
        return try {
            val data = route(request)
            if (data is String && data.startsWith("<")) "text/html" to data
            else "application/json" to gson.toJson(mapOf("code" to 0, "msg" to "", "data" to data))
        } catch (refusal: Refusal) {
            "application/json" to gson.toJson(mapOf("code" to refusal.code, "msg" to refusal.message))
        }
    }

    private fun parse(text: String?): Map<String, String> =
        text.orEmpty().split('&').filter { it.contains('=') }.associate {
            val (key, value) = it.split('=', limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
}
