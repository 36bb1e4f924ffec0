/*
 * Builds its layout in code: a title bar showing the intent's title sits above a WebView that
 * loads the intent's url. start() packs url, title and flag into the extras that onCreate reads.
 */
package com.garrilix.common.webview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar

/** A web page under a title bar whose back closes it; flag turns the page's JavaScript on. */
class WebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val titleBar = TitleBar(this)
        titleBar.setTitle(intent.getStringExtra("title") ?: "")
        titleBar.setOnTitleBarListener(object : OnTitleBarListener {
            override fun onLeftClick(titleBar: TitleBar) = finish()
        })
        val webView = WebView(this)
        // JavaScript stays off unless the caller passed flag true; a missing extra counts as
        // false.
        webView.settings.javaScriptEnabled = intent.getBooleanExtra("flag", false)
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("url") ?: "")
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        // 48dp converted to pixels: at density 3.0 the bar is 144 px tall, and -1 makes it
        // MATCH_PARENT wide.
        layout.addView(titleBar, -1, (48 * resources.displayMetrics.density).toInt())
        // A height of 0 with weight 1 gives the WebView all the height left below the bar.
        layout.addView(webView, LinearLayout.LayoutParams(-1, 0, 1f))
        setContentView(layout)
    }

    companion object {
        /**
         * It takes an Activity, so the new page starts in that activity's task without needing
         * FLAG_ACTIVITY_NEW_TASK.
         */
        fun start(context: Activity, url: String?, title: String?, flag: Boolean) {
            context.startActivity(
                Intent(context, WebViewActivity::class.java)
                    .putExtra("url", url).putExtra("title", title).putExtra("flag", flag)
            )
        }
    }
}
