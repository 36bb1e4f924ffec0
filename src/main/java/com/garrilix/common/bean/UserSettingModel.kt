package com.garrilix.common.bean

/**
 * The settings list from setting/list; a missing aboutList stays null.
 */
class UserSettingModel {
    class Result(val aboutList: List<About>? = null) {
        /** A settings item: its id picks the action, notice shows its red dot. */
        class About(val id: Int = 0, var notice: Boolean? = null, val url: String? = null, val text: String? = null)
    }
}
