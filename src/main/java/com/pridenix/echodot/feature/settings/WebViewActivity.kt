/*
 * Opens the page named by the LINK_URL extra in a WebView, with JavaScript on and caching off, and
 * hides the progress bar when the page finishes loading. Without that extra nothing is loaded and
 * the progress bar stays shown.
 */
package com.pridenix.echodot.feature.settings

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.pridenix.echodot.R

@SuppressLint("SetJavaScriptEnabled")
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)

        val webview = findViewById<WebView>(R.id.webview)
        webview?.settings?.javaScriptEnabled = true
        // Clearing the cache here and using LOAD_NO_CACHE below make each opening fetch the page
        // from the network rather than from a stored copy.
        webview.clearCache(true)
        webview.setBackgroundColor(Color.TRANSPARENT)
        webview.settings.loadWithOverviewMode = true
        webview.settings.defaultFontSize = 10
        webview.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY)
        webview?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                findViewById<ProgressBar?>(R.id.progress)?.visibility = View.GONE
            }
        }

        intent.extras?.getString("LINK_URL")?.let { webview?.loadUrl(it) }
    }

}
