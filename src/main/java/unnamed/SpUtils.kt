/*
 * Reads and writes typed values in the application's app_sp preferences file, which is fetched on
 * each access. Writes use apply, so they update memory at once and reach disk without blocking.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.garrilix.common.app.BaseApplication

/** The app's key-value store, one SharedPreferences file. */
object SpUtils {
    private val sp: SharedPreferences
        get() = BaseApplication.instance.getSharedPreferences("app_sp", Context.MODE_PRIVATE)

    fun getInt(key: String, default: Int): Int = sp.getInt(key, default)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    /**
     * A missing key reads 0.
     */
    fun getLong(key: String): Long = sp.getLong(key, 0L)

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /**
     * Nullable, following the platform API. Putting null removes the key, so a later read returns
     * the default.
     */
    fun getString(key: String, default: String): String? = sp.getString(key, default)

    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    /**
     * Types other than Boolean, Int and Long are stored as their toString, so a Float or Double
     * reads back only through getString.
     */
    fun put(key: String, value: Any) {
        when (value) {
            is Boolean -> putBoolean(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            else -> putString(key, value.toString())
        }
    }
}

typealias SpHelper = SpUtils
