/*
 * Gives fragments a presenter created on attach and an adaptive banner ad placed in the layout's
 * adViewContainer on every start. The banner's unit id is picked from the presenter's concrete
 * class. Dialog and loading calls are forwarded to the host, which must implement IBaseActivity.
 * The dialog helpers return null when there is no context or the activity is gone or finishing.
 */
package com.pridenix.echodot.base

import android.content.Context
import android.util.DisplayMetrics
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.pridenix.echodot.R
import com.pridenix.echodot.feature.command.presenter.CommandPresenterImp
import com.pridenix.echodot.feature.command.presenter.PopularPresenterImp
import com.pridenix.echodot.feature.settings.SettingPresenterImp
import com.pridenix.echodot.feature.tospeech.HistoryPresenterImp
import com.pridenix.echodot.feature.tospeech.TextToSpeechPresenterImp
import com.pridenix.echodot.feature.training.TrainingPresenterImp
import com.pridenix.echodot.feature.translate.ChooseLanguagePresenterImp
import com.pridenix.echodot.feature.translate.TranslatePresenterImp
import com.pridenix.echodot.view.DialogMessage

abstract class BaseFragment<BP : BasePresenter> : Fragment {
    var adView : AdView ?= null
    protected var mPresenter: BP? = null
    /**
     * Set by the context constructor or by onAttach; the dialog and loading helpers check it for
     * null first.
     */
    var mContext: Context? = null

    constructor() {}

    constructor(context: Context) {
        mContext = context
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // A new presenter is requested on every attach, so re-attaching replaces the earlier one.
        mPresenter = getPresenter()
    }

    /**
     * A new AdView is created on each start, in place of the last start's one. The layout must
     * contain R.id.adViewContainer; view!! throws if the fragment has no view.
     */
    override fun onStart() {
        super.onStart()
        val adContainer = view!!.findViewById<FrameLayout>(R.id.adViewContainer)
        // Remove and destroy the last ad view, then create a new one.
        adView?.destroy()
        adContainer?.removeView(adView)
        adView = AdView(context)
        adContainer?.addView(adView)
        // Runs after the view is added, so getSize can read the container's current width.
        loadBanner()

    }

    private fun loadBanner() {
        // The size is set before the unit id and before loadAd.
        adView?.adSize = getSize()

        // If the presenter matches none of these classes, no adUnitId is set before the ad is
        // requested.
        when (mPresenter) {
            is CommandPresenterImp -> {
                adView?.adUnitId = context?.getString(R.string.banner_ad_unit_id_command)
            }
            is PopularPresenterImp -> {
                adView?.adUnitId = context?.getString(R.string.banner_ad_unit_id_list_command)
            }
            is TrainingPresenterImp -> {
                adView?.adUnitId = context?.getString(R.string.banner_ad_unit_id_training)
            }
            is SettingPresenterImp -> {
                adView?.adUnitId = context?.getString(R.string.banner_ad_unit_id_setting)
            }
            is TextToSpeechPresenterImp -> {
                adView?.adUnitId = context?.getString(R.string.banner_ad_unit_id_text_to_speech)
            }
            is TranslatePresenterImp -> {
                adView?.adUnitId = context?.getString(R.string.banner_ad_unit_id_translate)
            }
            is ChooseLanguagePresenterImp -> {
                adView?.adUnitId = context?.getString(R.string.banner_ad_unit_id_languages)
            }
            is HistoryPresenterImp -> {
                adView?.adUnitId = context?.getString(R.string.banner_ad_unit_id_history)
            }

        }
        val adRequest = AdRequest.Builder().build()
        adView?.loadAd(adRequest)
    }

    private fun getSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = activity?.windowManager?.getDefaultDisplay()
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)

        val density = outMetrics.density

        val adContainer = view!!.findViewById<FrameLayout>(R.id.adViewContainer)
        var adWidthPixels = adContainer!!.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // The width is converted from pixels to dp. For example, a 1080 px screen at density 2.75
        // gives 392.7, which truncates to 392 dp; a 720 px container at density 2.0 gives 360 dp.
        val adWidth = (adWidthPixels / density).toInt()
        // The banner height is derived for the current orientation from this dp width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
    }

    override fun onResume() {
        super.onResume()
    }

    fun showDialogError(msg: String): DialogMessage? {
        // The cast throws ClassCastException if the context does not implement IBaseActivity.
        if (mContext == null || activity == null || activity!!.isFinishing) return null

        return (mContext as IBaseActivity).showDialogError(msg)
    }

    fun forceDismissLoading() {
        // Unlike the dialog helpers, this does not check whether the activity is missing or
        // finishing.
        if (mContext == null) return

        (mContext as IBaseActivity).forceDismissLoading()
    }

    fun showDialogSuccess(msg: String): DialogMessage? {
        if (mContext == null || activity == null || activity!!.isFinishing) return null

        return (mContext as IBaseActivity).showDialogSuccess(msg)
    }

    protected abstract fun getPresenter(): BP


}
