package unnamed

import com.garrilix.common.bean.AppConfigBean
import com.garrilix.common.network.ApiClient
import com.garrilix.common.network.AppApi

/** The app config from the server; the defaults stand until load() has an answer. */
object AppConfigMgr {
    var appConfig = AppConfigBean()
        private set

    suspend fun load() {
        // A failed or empty answer keeps the config already held.
        ApiClient.request { ApiClient.service(AppApi::class.java).config() }.data?.let { appConfig = it }
    }
}

object AppConfigHolder {
    /**
     * Read through on every access, so it sees a config that load() sets later.
     */
    val mAppConfigBean: AppConfigBean
        get() = AppConfigMgr.appConfig
}
