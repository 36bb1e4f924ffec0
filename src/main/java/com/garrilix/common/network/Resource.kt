package com.garrilix.common.network

enum class Status { SUCCESS, ERROR, LOADING }

/** One answer of the server as the pages see it: its state, its data and the server's message. */
data class Resource<T>(val status: Status, val data: T?, val message: String? = null) {
    /**
     * success and loading carry no message; error may still carry the server's data.
     */
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data)
        fun <T> error(message: String?, data: T? = null): Resource<T> = Resource(Status.ERROR, data, message)
        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data)
    }
}

interface RefreshListener {
    fun onRefresh()
}

interface ChatGroupPageListener {
    fun onWakeUp()
}
