/*
 * Hosts four pages (command, translate, text to speech, settings) in a pager with swiping turned
 * off, so pages change only through the four tab views. A tab click stores the target page, then
 * either shows an interstitial ad or switches the page at once. The ad callback passed in initAds
 * later switches to the stored page and requests a fresh ad. Each page change re-highlights the
 * matching tab and posts a PauseRecordEvent on the default EventBus.
 */
package com.pridenix.echodot.feature

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.pridenix.echodot.R
import com.pridenix.echodot.eventbus.PauseRecordEvent
import com.pridenix.echodot.feature.command.view.CommandFragment
import com.pridenix.echodot.feature.home.RatedDialog
import com.pridenix.echodot.feature.home.adapter.HomeAdapter
import com.pridenix.echodot.feature.settings.SettingsFragment
import com.pridenix.echodot.feature.tospeech.TextToSpeechFragment
import com.pridenix.echodot.feature.translate.TranslateFragment
import com.pridenix.echodot.util.InterstitialAdUtil
import com.pridenix.echodot.util.Prefs

import kotlinx.android.synthetic.main.activity_home.*

import org.greenrobot.eventbus.EventBus

@Suppress("DEPRECATION")
class HomeActivity : AppCompatActivity() {
    /**
     * Page indices; each must equal its fragment's position in the list built by initFragments.
     */
    companion object {
        const val PAGE_COMMAND = 0
        const val PAGE_TRANSLATE = 1
        const val PAGE_TEXT_TO_SPEECH = 2
        const val PAGE_SETTING = 3
    }
    /**
     * Target page of the last tab click, read by the ad callback; -1 until the first click.
     */
    private var tab: Int = -1
    private var interstitialAd: InterstitialAd? = null
    /**
     * True while the Command tab is highlighted; starts true to match page 0.
     */
    private var isCommand = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Shows the rating dialog on every launch until Prefs reports the app as rated.
        if (!Prefs.getRated(this)) {
            RatedDialog().show(supportFragmentManager, "")
        }
        // The ad is assigned before the click listeners are attached, so no click can read
        // interstitialAd before it is set.
        initAds()
        initContainer()
        addListener()
    }

    private fun initAds() {
        interstitialAd = InterstitialAdUtil.loadInterstitialAd(this,
                getString(R.string.popup_ad_unit_id_8),
                object : InterstitialAdUtil.DoEvent {
                    // Performs the deferred page switch to the stored tab, then loads the next ad
                    // so a later click can show one.
                    override fun doingEvent() {
                        vpHome?.currentItem = tab
                        interstitialAd?.loadAd(AdRequest.Builder().build())
                    }
                })
    }

    private fun initContainer() {
        val fragments = initFragments()
        val adapter = HomeAdapter(supportFragmentManager, fragments)
        vpHome?.adapter = adapter
        // Called before the listener is added, so the first page's tab is highlighted at start
        // without a page-change callback.
        updateView()
        vpHome?.setSwipePagingEnabled(false)
        // A limit equal to the fragment count keeps all four pages alive while moving between
        // them.
        vpHome?.offscreenPageLimit = fragments.size
        vpHome?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                updateView()
            }
        })
    }

    private fun addListener() {
        llCommand?.setOnClickListener { setPageViewPager(PAGE_COMMAND) }
        llTranslate?.setOnClickListener { setPageViewPager(PAGE_TRANSLATE) }
        llTextToSpeech?.setOnClickListener { setPageViewPager(PAGE_TEXT_TO_SPEECH) }
        llSetting?.setOnClickListener { setPageViewPager(PAGE_SETTING) }
    }

    fun getTagCurrentPageIsCommand(): Boolean {
        return isCommand
    }

    private fun updateView() {
        // A null pager or an index outside 0..3 matches no branch and leaves the highlights
        // unchanged, but the event below is still posted.
        when (vpHome?.currentItem) {
            PAGE_COMMAND -> {
                onTabSelected(isCommand = true)
            }
            PAGE_TRANSLATE -> {
                onTabSelected(isTranslate = true)
            }
            PAGE_TEXT_TO_SPEECH -> {
                onTabSelected(isTextToSpeech = true)
            }
            PAGE_SETTING -> {
                onTabSelected(isSetting = true)
            }
        }
        EventBus.getDefault().post(PauseRecordEvent())

    }

    // marks the icon and label of the selected tab as selected
    private fun onTabSelected(isCommand: Boolean = false,
                              isTranslate: Boolean = false,
                              isTextToSpeech: Boolean = false,
                              isSetting: Boolean = false) {

        ivCommand.isSelected = isCommand
        tvCommand.isSelected = isCommand

        ivTranslate.isSelected = isTranslate
        tvTranslate.isSelected = isTranslate

        ivTextToSpeech.isSelected = isTextToSpeech
        tvTextToSpeech.isSelected = isTextToSpeech

        ivSetting.isSelected = isSetting
        tvSetting.isSelected = isSetting
        // Saved for getTagCurrentPageIsCommand; selecting any other tab sets it false.
        this.isCommand = isCommand
    }
    private fun initFragments(): MutableList<Fragment>{
        val list = mutableListOf<Fragment>()
        list.add(CommandFragment())
        list.add(TranslateFragment())
        list.add(TextToSpeechFragment())
        list.add(SettingsFragment())
        return list
    }

    private fun setPageViewPager(tab: Int) {
        // Stored first so the ad callback knows which page to open.
        this.tab = tab
        // The switch waits for the ad callback only if the random check passes and the ad is
        // loaded. Otherwise, for example while the ad is still loading, the page changes
        // immediately.
        if (InterstitialAdUtil.randomShowInterstitial() && interstitialAd?.isLoaded == true) {
            interstitialAd?.show()
        } else {
            vpHome?.currentItem = tab
        }

    }

}
