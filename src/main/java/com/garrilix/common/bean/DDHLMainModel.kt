package com.garrilix.common.bean

/** The home screen's data. */
class DDHLMainModel {
    /**
     * Every field defaults to null, so keys the server leaves out read as null. Example: hbTxTask
     * with lqNum 3 of totalNum 10 leaves 7 to claim.
     */
    class Result(
        val userName: String? = null,
        val userMoney: Double? = null,
        val userPic: String? = null,
        val kefuUrl: String? = null,
        val hbTxTask: HbTxTask? = null,
        val list: List<Item>? = null,
        val cpFrequencyFromGroup: Int? = null,
        val cpadSwitchMrscjrsy: Int? = null
    ) {
        /** A chat group; isClick marks it visited. */
        class Item(val type: Int = 0, val name: String = "", var isClick: Boolean = false)

        /** Red envelopes claimed (lqNum) of those the withdraw task needs (totalNum). */
        class HbTxTask(val lqNum: Int? = null, val totalNum: Int? = null)
    }
}
