package com.garrilix.common.network

import com.garrilix.common.app.BaseApplication
import com.garrilix.feed.R
import kotlinx.coroutines.CancellationException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The server's envelope around every answer: code 0 is success, otherwise msg says why not. */
class ApiResponse<T>(val code: Int = 0, val msg: String? = null, val data: T? = null)

/** The HTTP client of the app's server; its address is the string resource api_base_url. */
object ApiClient {
    /**
     * Lazy, so the base URL is read on first use, after BaseApplication has set instance.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(BaseApplication.instance.getString(R.string.api_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <S> service(service: Class<S>): S = retrofit.create(service)

    /** Runs one call: a refusal or a failed connection becomes an ERROR resource. */
    suspend fun <T> request(call: suspend () -> ApiResponse<T>): Resource<T> = try {
        val response = call()
        // A refusal keeps whatever data the server sent, so callers may still see data on ERROR.
        if (response.code == 0) Resource.success(response.data) else Resource.error(response.msg, response.data)
    } catch (e: CancellationException) {
        // Rethrown so that a cancelled scope stops the caller instead of becoming an ERROR.
        throw e
    } catch (e: Exception) {
        Resource.error(e.message)
    }
}
