package com.garrilix.common.network

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** What a task or a lottery draw paid. */
class TaskPrizeBean(val amount: String?)

interface TaskApi {
    /** One nine-grid draw; it uses up the watched videos. */
    @POST("task/lottery")
    suspend fun lottery(): ApiResponse<TaskPrizeBean>

    /**
     * task_id picks the task being claimed; data.amount is what it paid.
     */
    @FormUrlEncoded
    @POST("task/award")
    suspend fun award(@Field("task_id") taskId: Int): ApiResponse<TaskPrizeBean>
}
