/*
 * Retrofit calls for the home screen data, the new-user data (whose answer is read as Any), and
 * the WeChat sign-in that trades a code for the user.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.DDHLMainModel
import com.garrilix.common.bean.tx.WechatBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface HomeApi {
    @POST("home/data")
    suspend fun homeData(): ApiResponse<DDHLMainModel.Result>

    @POST("home/new_user_data")
    suspend fun newUserData(): ApiResponse<Any>

    @FormUrlEncoded
    @POST("user/wechat_login")
    suspend fun wechatLogin(@Field("code") code: String): ApiResponse<WechatBean>
}
