/*
 * Reads the app's own version code and name from the package manager on each call.
 */
package unnamed

import com.garrilix.common.app.BaseApplication

object AppUtils {
    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = packageInfo().versionCode

    /**
     * Empty when the package has no versionName.
     */
    fun getAppVersionName(): String = packageInfo().versionName ?: ""

    private fun packageInfo() = BaseApplication.instance.let {
        it.packageManager.getPackageInfo(it.packageName, 0)
    }
}
