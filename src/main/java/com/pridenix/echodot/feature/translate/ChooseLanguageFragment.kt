/*
 * Shows the saved language list, sorted by title, in a RecyclerView and checks the row that
 * matches the saved source or target language. A tapped row's localized code is written back to
 * Prefs. Prefs.getGotoByTranslateFrom decides whether the source or the target setting is read and
 * written. A tap either applies at once or first shows an interstitial ad whose callback applies
 * the stored position. Every applied choice posts UpdateTranslate on EventBus.
 */
package com.pridenix.echodot.feature.translate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseFragment
import com.pridenix.echodot.eventbus.UpdateTranslate
import com.pridenix.echodot.model.LanguageModel
import com.pridenix.echodot.util.InterstitialAdUtil
import com.pridenix.echodot.util.Prefs
import org.greenrobot.eventbus.EventBus

class ChooseLanguageFragment : BaseFragment<ChooseLanguagePresenterImp>() {
    private var languageAdapter: LanguageAdapter? = null
    private var languages: ArrayList<LanguageModel>? = null
    /**
     * Index in the sorted list of the checked row, -1 when no row matches the saved language; stays
     * null when Prefs holds no language list, which disables changeLanguage.
     */
    private var currentIndexOfChoose: Int? = null
    /**
     * Row index from the last tap, kept here because the ad callback takes no argument and must
     * read it later; it is -1 until the first tap.
     */
    private var positionLanguage = -1

    private var interstitialAd: InterstitialAd? = null
    override fun getPresenter(): ChooseLanguagePresenterImp {
        return ChooseLanguagePresenterImp()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAds()
        initUI()
        addListener()
    }

    private fun initAds() {
        interstitialAd = InterstitialAdUtil.loadInterstitialAd(
            requireContext(),
            context?.getString(R.string.popup_ad_unit_id_6),
            object : InterstitialAdUtil.DoEvent {
                // Applies the deferred change for the stored row when InterstitialAdUtil calls
                // back, then requests a new ad so a later tap can show one again.
                override fun doingEvent() {
                    changeLanguage(positionLanguage)
                    interstitialAd?.loadAd(AdRequest.Builder().build())
                }
            }
        )
    }

    private fun addListener() {

        val back = requireView().findViewById<ImageView>(R.id.ivBackArrow)
        back?.setOnClickListener {
            activity?.onBackPressed()
        }

        // languageAdapter is only set by initUI, and only when Prefs holds a list, so this relies
        // on initUI having run first; without a list, taps get no listener.
        languageAdapter?.setOnClickListener(object : LanguageAdapter.ClickItemListener {
            override fun onClick(position: Int) {
                positionLanguage = position
                // The ad is shown only when the random check passes and an ad has finished
                // loading; otherwise the change applies at once, so a tap never waits on an ad.
                if (InterstitialAdUtil.randomShowInterstitial() && interstitialAd?.isLoaded == true) {
                    interstitialAd?.show()
                } else {
                    changeLanguage(positionLanguage)
                }
            }
        })
    }

    /**
     * Moves the check flag from the old row to the tapped one, redraws all rows and saves the
     * row's localized code. For example, with the index at 2 and a tap on row 5, row 2 is cleared,
     * row 5 is set and the index becomes 5. If localized is null nothing is saved, but
     * UpdateTranslate is still posted.
     */
    private fun changeLanguage(position: Int) {
        if (currentIndexOfChoose != null) {
            // getOrNull accepts the -1 index, so the first pick also works when no row was
            // checked.
            languages?.getOrNull(currentIndexOfChoose!!)?.isChoose = false
            languages?.get(position)?.isChoose = true
            currentIndexOfChoose = position
            languageAdapter?.notifyDataSetChanged()
            languages?.get(position)?.localized?.let {
                if (Prefs.getGotoByTranslateFrom(requireContext())) {
                    Prefs.saveTranslateFrom(requireContext(), it)
                } else {
                    Prefs.saveTranslateTo(requireContext(), it)
                }
            }
            EventBus.getDefault().post(UpdateTranslate())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_choose_language, container, false)
    }

    private fun initUI() {
        val title = requireView().findViewById<TextView>(R.id.tvTitleHeader)
        title?.text = "Languages"
        val back = requireView().findViewById<ImageView>(R.id.ivBackArrow)
        back?.visibility = View.VISIBLE
        this.languages = Prefs.getListLanguages(requireContext())
        languages?.let {
            if (it.size > 1) {
                // The sort runs before the index search, so the stored index and the adapter
                // positions refer to the same order.
                it.sortBy { it.title }
            }
        }
        val isFromLanguage = Prefs.getGotoByTranslateFrom(requireContext())

        currentIndexOfChoose = languages?.let { list ->
            val currentLanguage =
                if (isFromLanguage) Prefs.getTranslateFrom(requireContext()) else Prefs.getTranslateTo(
                    requireContext()
                )
            // Compares localized codes ignoring case, so a saved "EN" matches a row whose code is
            // "en"; if several rows match, the first one wins.
            list.indexOf(list.firstOrNull {
                it.localized?.lowercase() == (currentLanguage?.lowercase())
            })
        }
        if (currentIndexOfChoose != null) {
            languages?.getOrNull(currentIndexOfChoose!!)?.isChoose = true
        }
        val rv = requireView().findViewById<RecyclerView>(R.id.rvChooseLanguage)
        rv?.layoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        // Without a list no adapter is set and the RecyclerView stays empty.
        languages?.let {
            languageAdapter = LanguageAdapter(it, requireContext())
            requireView().findViewById<RecyclerView>(R.id.rvChooseLanguage)?.adapter = languageAdapter
        }
    }
}
