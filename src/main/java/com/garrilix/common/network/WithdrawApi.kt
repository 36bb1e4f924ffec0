package com.garrilix.common.network

import com.common.withdraw.tixian.WithdrawInfoBean
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Each call answers with the withdraw info as it now stands; type 1 is wechat, 2 alipay. */
interface WithdrawApi {
    @POST("withdraw/info")
    suspend fun info(): ApiResponse<WithdrawInfoBean>

    @FormUrlEncoded
    @POST("withdraw/bind")
    suspend fun bind(@Field("type") type: Int): ApiResponse<WithdrawInfoBean>

    @POST("withdraw/verify")
    suspend fun verify(): ApiResponse<WithdrawInfoBean>

    /**
     * amount goes as text from Double.toString, for example 1.0 as "1.0"; type is 1 for WeChat, 2
     * for Alipay.
     */
    @FormUrlEncoded
    @POST("withdraw/submit")
    suspend fun withdraw(@Field("amount") amount: String, @Field("type") type: Int): ApiResponse<WithdrawInfoBean>
}
