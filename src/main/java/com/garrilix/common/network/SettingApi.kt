/*
 * Retrofit calls for the settings list and the update check, each sending the app's version code
 * as a string form field, plus logout, which has no body.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.UpdateInfoBean
import com.garrilix.common.bean.UserSettingModel
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SettingApi {
    @FormUrlEncoded
    @POST("setting/list")
    suspend fun settings(@Field("version_code") versionCode: String): ApiResponse<UserSettingModel.Result>

    /** data: the newer version, or none. */
    @FormUrlEncoded
    @POST("setting/check_update")
    suspend fun checkUpdate(@Field("version_code") versionCode: String): ApiResponse<UpdateInfoBean>

    /**
     * LogOutFragment clears local data only when this call answers with code 0, which ApiClient
     * turns into SUCCESS.
     */
    @POST("user/logout")
    suspend fun logout(): ApiResponse<Any>
}
