/*
 * Checks that the privacy policy row on the settings screen opens a web page. Tapping the settings
 * entry and then that row starts WebViewActivity with a LINK_URL extra, which is ApiUtils.BASE_URL
 * followed by "privacy-policy". That page loads the URL and shows the progress view until its
 * WebViewClient reports that the page has finished.
 */
package com.pridenix.echodot.feature.settings

import android.view.View
import android.webkit.WebView
import com.pridenix.echodot.R
import com.pridenix.echodot.launchHome
import com.pridenix.echodot.network.ApiUtils
import com.pridenix.echodot.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun aRowOpensItsPageInTheWebViewWhichHidesTheProgressWhenLoaded() {
        val home = launchHome()
        home.window.decorView.tap(R.id.llSetting)
        home.window.decorView.tap(R.id.tvPrivacyPolicy)

        val link = shadowOf(home).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, link.component?.className)
        val url = ApiUtils.BASE_URL + "privacy-policy"
        assertEquals(url, link.getStringExtra("LINK_URL"))

        // The page is built from the captured intent, so it gets the same LINK_URL extra that the
        // settings screen sent.
        val page = Robolectric.buildActivity(WebViewActivity::class.java, link).setup().get()
        val webView = page.findViewById<WebView>(R.id.webview)
        val progress = page.findViewById<View>(R.id.progress)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertEquals(View.VISIBLE, progress.visibility)
        // Robolectric's WebView loads nothing, so the finished callback is called on the installed
        // client by hand to drive the progress view to GONE.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertEquals(View.GONE, progress.visibility)
    }
}
