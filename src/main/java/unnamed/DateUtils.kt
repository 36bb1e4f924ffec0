package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    fun getCurrentDate(): String = format(System.currentTimeMillis())

    fun isToday(timeMillis: Long): Boolean = format(timeMillis) == getCurrentDate()

    /** True when the flag was already checked today; the first check of a day marks it. */
    fun checkDayFlag(flag: Int): Boolean {
        val key = "KEY_DAY_FLAG_$flag"
        // Only the first call of a day returns false.
        if (SpUtils.getString(key, "") == getCurrentDate()) return true
        SpUtils.putString(key, getCurrentDate())
        return false
    }

    private fun format(timeMillis: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(timeMillis))
}

typealias TimeHelper = DateUtils
