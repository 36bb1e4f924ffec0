/*
 * Retrofit interface for the start-up config call, a body-less POST answered with AppConfigBean.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.AppConfigBean
import retrofit2.http.POST

interface AppApi {
    @POST("app/config")
    suspend fun config(): ApiResponse<AppConfigBean>
}
