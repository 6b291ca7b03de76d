/*
 * Shows the splash layout, starts Mobile Ads with the app id, then asks the presenter to load
 * languages. Home opens when loading reports back, whether or not it succeeded, and the loading
 * callbacks show nothing.
 */
package com.pridenix.echodot.feature.splash

import android.content.Intent
import android.os.Bundle
import com.google.android.gms.ads.MobileAds
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseActivity
import com.pridenix.echodot.feature.HomeActivity

class SplashActivity : BaseActivity<SplashPresenterImp>(), SplashView {

    /**
     * The presenter gets this activity as both its context and its view.
     */
    override fun getPresenter(): SplashPresenterImp = SplashPresenterImp(this,this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID))

        mPresenter?.getLanguage()

    }

    override fun getLanguageDone(isDone: Boolean) {
        startActivity(Intent(this, HomeActivity::class.java))
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

}
