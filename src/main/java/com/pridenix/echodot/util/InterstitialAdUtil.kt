package com.pridenix.echodot.util

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import kotlin.random.Random

object InterstitialAdUtil {

    /**
     * The action an interstitial holds back; it runs when the ad is closed.
     */
    interface DoEvent {
        fun doingEvent()
    }

    fun loadInterstitialAd(context: Context, adUnitId: String?, event: DoEvent): InterstitialAd {
        val interstitialAd = InterstitialAd(context)
        interstitialAd.adUnitId = adUnitId
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                event.doingEvent()
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())
        return interstitialAd
    }

    /**
     * One action in three may show an ad first.
     */
    fun randomShowInterstitial(): Boolean = Random.nextInt(3) == 0
}
