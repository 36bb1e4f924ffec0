/* Part of the app's server stand-in (see AppServer): the nine-grid lottery and the task awards. */
package com.garrilix.server

import java.math.BigDecimal
import java.time.LocalDate

fun taskRoutes(state: ServerState): Map<String, Route> {
    // The nine-grid's eight prizes, and each task's award (10016: the small red packet).
    val prizes = listOf("0.30", "0.50", "0.66", "0.88", "1.00", "1.66", "1.88", "2.00")
    val awards = mapOf(10014 to "0.10", 10015 to "0.15", 10016 to "0.20")
    val awardedOn = HashMap<Int, LocalDate>()
    return mapOf(
        "task/lottery" to { _ ->
            if (state.videosWatched < state.videosForLottery)
                throw Refusal(1, "再看${state.videosForLottery - state.videosWatched}个视频即可抽奖")
            if (state.payoutsLeftToday <= 0) throw Refusal(2, "今日打款机会已用完，请明日再来！")
            val amount = prizes.random()
            state.addMoney(BigDecimal(amount))
            state.videosWatched = 0
            state.payoutsLeftToday--
            mapOf("amount" to amount)
        },
        "task/award" to { req ->
            val taskId = req.int("task_id")
            val amount = awards[taskId] ?: throw Refusal(3, "任务不存在")
            if (awardedOn[taskId] == LocalDate.now()) throw Refusal(4, "今日已领取过该奖励")
            awardedOn[taskId] = LocalDate.now()
            state.addMoney(BigDecimal(amount))
            mapOf("amount" to amount)
        },
    )
}
