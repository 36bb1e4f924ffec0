/*
 * Shows a fragment as a page of its own. launch puts the fragment's class name and arguments into
 * an intent for this activity, and onCreate builds a fresh instance from them and shows it over
 * the whole content area. The fragment object passed to launch is never shown itself; only its
 * class and arguments travel.
 */
package com.garrilix.mvvm.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Hosts one page: the fragment named in its intent, with that fragment's arguments. */
open class BaseReplaceFragmentActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra(EXTRA_FRAGMENT)
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, and adding one here would stack a second copy.
        if (savedInstanceState == null && name != null) {
            // The fragment class needs a constructor the factory can call, here the no-argument
            // one.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)
            showFragment(fragment)
        }
    }

    protected fun showFragment(fragment: Fragment) {
        // android.R.id.content: the activity has no layout of its own.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    companion object {
        private const val EXTRA_FRAGMENT = "fragment_class"
        private const val EXTRA_ARGUMENTS = "fragment_arguments"

        /** Opens the fragment in a new page; with a launcher, the page's result goes back to it. */
        fun launch(fragment: Fragment, activity: Activity?, launcher: ActivityResultLauncher<Intent>?) {
            // Without an activity nothing opens.
            activity ?: return
            val intent = Intent(activity, BaseReplaceFragmentActivity::class.java)
                .putExtra(EXTRA_FRAGMENT, fragment.javaClass.name)
                .putExtra(EXTRA_ARGUMENTS, fragment.arguments)
            // With a launcher, the hosted page's result returns to whoever registered it.
            if (launcher != null) launcher.launch(intent) else activity.startActivity(intent)
        }
    }
}
