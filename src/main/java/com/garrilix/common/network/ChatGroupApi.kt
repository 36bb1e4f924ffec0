/*
 * Retrofit endpoints of the chat group: page loading, random and feed messages, the next red
 * envelope, regular and new-user claims, the user's money and sending a message. Calls with
 * parameters send them as form fields. Every answer is wrapped in ApiResponse, ready for
 * ApiClient.request.
 */
package com.garrilix.common.network

import com.garrilix.common.bean.chat_group.*
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ChatGroupApi {
    /**
     * pageActionType takes the values of ChatGroupPageBean.pageActionType (1 latest, 2 earlier)
     * and is sent as a string; page_index is sent as a number.
     */
    @FormUrlEncoded
    @POST("chat_group/page")
    suspend fun page(
        @Field("page_action_type") pageActionType: String,
        @Field("group_type") groupType: String,
        @Field("page_index") pageIndex: Int
    ): ApiResponse<ChatGroupPageBean>

    /** status "2": a red envelope is being opened (or group 3), so no new one comes. */
    @FormUrlEncoded
    @POST("chat_group/random")
    suspend fun random(@Field("group_type") groupType: String, @Field("status") status: String): ApiResponse<ChatGroupRandomMessageBean>

    @POST("chat_group/feed")
    suspend fun feed(): ApiResponse<ChatGroupFeedMessageBean>

    @FormUrlEncoded
    @POST("chat_group/next_red")
    suspend fun nextRed(@Field("group_type") groupType: String): ApiResponse<ChatGroupGetNextRedBean>

    /**
     * Claims the envelope with the given hongbao_id in that group; newerTake below claims the
     * new-user envelope and needs no id.
     */
    @FormUrlEncoded
    @POST("chat_group/take")
    suspend fun take(@Field("hongbao_id") id: String, @Field("group_type") groupType: String): ApiResponse<ChatGroupResultBean>

    @POST("chat_group/newer_check")
    suspend fun newerCheck(): ApiResponse<ChatGroupNewerRedExpireBean>

    @POST("chat_group/newer_take")
    suspend fun newerTake(): ApiResponse<ChatGroupResultBean>

    @POST("chat_group/user_money")
    suspend fun userMoney(): ApiResponse<ChatGroupPageRefreshBean>

    @FormUrlEncoded
    @POST("chat_group/send")
    suspend fun send(@Field("group_type") groupType: String, @Field("msg") msg: String): ApiResponse<ChatGroupMessageBackBean>
}
