package com.garrilix.feed.ui

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.garrilix.feed.ui.fragment.FeedHomeFragment
import com.garrilix.mvvm.ui.BaseReplaceFragmentActivity
import kotlinx.coroutines.launch
import unnamed.AppConfigMgr

/** The launcher: loads the app config from the server, then shows the home screen. */
class MainActivity : BaseReplaceFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on a fresh start, so after recreation the restored fragment stays and the
        // config is not loaded again.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                // Home is shown only once load has returned.
                AppConfigMgr.load()
                showFragment(FeedHomeFragment())
            }
        }
    }
}
