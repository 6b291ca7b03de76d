/*
 * Shows a translation screen where the user picks a source and a target language, types text,
 * sends it to the presenter, and sees past translations in a list that can be read aloud. Language
 * codes live both in the translateFrom/translateTo fields and in Prefs. Every change goes through
 * setIconAndTextTranslateBar, which writes Prefs, and translateText reads the pair back from Prefs
 * rather than from the fields. Opening the language picker sets a Prefs flag for which side is
 * being chosen, and the UpdateTranslate event handler then refreshes only that side. The presenter
 * reports back through the TranslateView methods, which toggle the progress bar, prepend results
 * to the saved history, or show a no-connection dialog.
 */
package com.pridenix.echodot.feature.translate

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseFragment
import com.pridenix.echodot.eventbus.UpdateTranslate
import com.pridenix.echodot.extensions.gone
import com.pridenix.echodot.extensions.show
import com.pridenix.echodot.model.Translate
import com.pridenix.echodot.util.AddFragmentUtils
import com.pridenix.echodot.util.InterstitialAdUtil
import com.pridenix.echodot.util.Prefs

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TranslateFragment : BaseFragment<TranslatePresenterImp>(), TranslateView {
    private var textToSpeech: TextToSpeech? = null
    /**
     * Null until initAdapter runs. After that, the same list object is handed to the adapter and
     * later changed in updateViewTranslate.
     */
    private var listTranslate: ArrayList<Translate>? = null
    private var translateAdapter: TranslateAdapter? = null
    /**
     * Language codes such as "ko" or "en". They stay empty until initUI fills them from Prefs or
     * the defaults.
     */
    private var translateFrom: String = ""
    private var translateTo: String = ""
    private var interstitialAdTranslate: InterstitialAd? = null
    private var interstitialAdSwitch: InterstitialAd? = null
    private var dialog: NoConnectionDialog? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_translate, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so the check keeps a re-created
        // view from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initAds()
        initTTS()
        // initAdapter must run before addListener, because addListener sets the item click
        // listener on translateAdapter. If the adapter were still null, list items would not
        // speak.
        initUI()
        initAdapter()
        addListener()
    }

    private fun initAds() {
        interstitialAdSwitch =
            InterstitialAdUtil.loadInterstitialAd(
                requireContext(), context?.getString(R.string.popup_ad_unit_id_5), object : InterstitialAdUtil.DoEvent {
                    override fun doingEvent() {
                        switchLanguage()
                        interstitialAdSwitch?.loadAd(AdRequest.Builder().build())
                    }
                }
            )
        interstitialAdTranslate =
            InterstitialAdUtil.loadInterstitialAd(
                requireContext(), context?.getString(R.string.popup_ad_unit_id_4), object : InterstitialAdUtil.DoEvent {
                    override fun doingEvent() {
                        translateText()
                        interstitialAdTranslate?.loadAd(AdRequest.Builder().build())
                    }
                }
            )
    }

    override fun onDestroyView() {
        // stop and shutdown release the engine's resources. The instance must not be used after
        // shutdown. Both the engine and the subscription come with each view, so they go with it.
        if (textToSpeech != null) {
            textToSpeech?.stop()
            textToSpeech?.shutdown()
        }
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initTTS() {
        // Construction is asynchronous and the result arrives in the listener. On success, US
        // English is set as the starting voice. A failure is only logged, and the later speak
        // calls still go through the nullable field without checking it.
        textToSpeech = TextToSpeech(requireContext(), TextToSpeech.OnInitListener { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = textToSpeech?.setLanguage(Locale.US)
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported")
                }
            } else {
                Log.e("TTS", "Initilization Failed!")
            }
        })
        textToSpeech?.setOnUtteranceProgressListener(InitTtsProgressListener())
    }

    private fun initAdapter() {
        // Restores the saved history, or starts an empty list when nothing is stored, so the
        // adapter always gets a list.
        listTranslate = Prefs.getListTranslate(requireContext())
        if (listTranslate == null) {
            listTranslate = arrayListOf<Translate>()
        }
        listTranslate?.let { list ->
            requireView().findViewById<RecyclerView?>(R.id.rvTranslate)?.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            translateAdapter = TranslateAdapter(list, requireContext())
            requireView().findViewById<RecyclerView?>(R.id.rvTranslate)?.adapter =
                translateAdapter
        }
        requireView().findViewById<EditText?>(R.id.etTranslate)
            ?.addTextChangedListener(AdapterTextWatcher(this))
    }

    private fun addListener() {
        requireView().findViewById<ImageView?>(R.id.ivSwitch)
            ?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // If the random check fails or no ad is loaded, the languages are swapped
                        // at once. Otherwise the swap happens later from the ad callback set up in
                        // initAds.
                        if (InterstitialAdUtil.randomShowInterstitial()
                            && interstitialAdSwitch?.isLoaded() == true
                        ) {
                            interstitialAdSwitch?.show()
                        } else switchLanguage()
                    }
                }
            )
        // The flag icon, the name and the arrow on each side all open the same picker. true means
        // the source side and false means the target side.
        requireView().findViewById<ImageView?>(R.id.ivTranslateFrom)
            ?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        goToChooseLanguage(true)
                    }
                }
            )
        requireView().findViewById<TextView?>(R.id.tvTranslateFrom)
            ?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        goToChooseLanguage(true)
                    }
                }
            )
        requireView().findViewById<ImageView?>(R.id.ivArrowDownLeft)
            ?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        goToChooseLanguage(true)
                    }
                }
            )
        requireView().findViewById<ImageView?>(R.id.ivTranslateTo)
            ?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        goToChooseLanguage(false)
                    }
                }
            )
        requireView().findViewById<TextView?>(R.id.tvTranslateTo)
            ?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        goToChooseLanguage(false)
                    }
                }
            )
        requireView().findViewById<ImageView?>(R.id.ivArrowDownRight)
            ?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        goToChooseLanguage(false)
                    }
                }
            )
        requireView().findViewById<LinearLayout?>(R.id.llSend)
            ?.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Translation follows the same ad-or-direct rule as the switch button.
                        if (InterstitialAdUtil.randomShowInterstitial()
                            && interstitialAdTranslate?.isLoaded() == true
                        ) {
                            interstitialAdTranslate?.show()
                        } else translateText()
                    }
                }
            )

        translateAdapter?.setClickListener(object: TranslateAdapter.ClickItemTranslate {
            override fun onClick(pos: Int) {
                // Before speaking, the voice is switched to the language code saved with that
                // item, with an empty country. Items without a code keep whatever voice was set
                // last.
                listTranslate?.get(pos)?.voiceTranslate?.let { voice ->
                    textToSpeech?.setLanguage(Locale(voice, ""))
                }
                val bundle = HashMap<String, String>()
                // Every utterance uses the same fixed id, so progress callbacks cannot tell one
                // request from another.
                bundle[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "UniqueID"
                // QUEUE_FLUSH drops any speech still playing or queued, so tapping a second item
                // cuts off the first.
                textToSpeech?.speak(listTranslate?.get(pos)?.translateText, TextToSpeech.QUEUE_FLUSH, bundle)

            }
        })
    }

    private fun switchLanguage() {
        // Example: with from "ko" and to "en", after the swap from is "en" and to is "ko". The two
        // calls below save "en" as the source and "ko" as the target in Prefs.
        val temp = translateTo
        translateTo = translateFrom
        translateFrom = temp
        setIconAndTextTranslateBar(temp, true)
        setIconAndTextTranslateBar(translateTo, false)
    }

    private fun translateText() {
        // Input that is empty or only whitespace makes no request.
        val content = requireView().findViewById<EditText?>(R.id.etTranslate)?.text?.toString()?.trim()
        if (!content.isNullOrEmpty()) {
            // The pair is sent as "from-to". With the defaults this is "ko-en". It comes from
            // Prefs, which setIconAndTextTranslateBar keeps in step with the fields.
            mPresenter?.translate(content, Prefs.getTranslateFrom(requireContext()) + "-" + Prefs.getTranslateTo(requireContext()))
        }
    }

    private fun goToChooseLanguage(isFrom: Boolean) {
        // The flag is saved before the picker opens, because updateTranslate reads it to decide
        // which side to refresh.
        Prefs.saveGotoByTranslateFrom(requireContext(), isFrom)
        AddFragmentUtils.instance.addFragmentWithAnim(
            requireContext(), ChooseLanguageFragment(), "fragment_languages", R.id.flLanguage
        )
    }

    companion object {
        /**
         * Used by initUI when Prefs has no saved or only an empty source or target code.
         */
        const val DEFAULT_TRANSLATE_FROM = "ko"
        const val DEFAULT_TRANSLATE_TO = "en"
    }

    /**
     * Runs on the main thread because it updates views. Only the side recorded by
     * goToChooseLanguage changes. A null code in Prefs leaves that side untouched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun updateTranslate(event: UpdateTranslate) {
        if (Prefs.getGotoByTranslateFrom(requireContext())) {
            Prefs.getTranslateFrom(requireContext())?.let { language ->
                translateFrom = language
                setIconAndTextTranslateBar(language, true)
            }
        } else {
            Prefs.getTranslateTo(requireContext())?.let { language ->
                translateTo = language
                setIconAndTextTranslateBar(language, false)
            }
        }
    }

    private fun initUI() {
        requireView().findViewById<TextView?>(R.id.tvTitleHeader)
            ?.setText(getString(R.string.translate))
        // The counter starts at zero out of 100 characters.
        requireView().findViewById<TextView?>(R.id.tvCounter)?.setText("0/100")
        translateFrom = if (Prefs.getTranslateFrom(requireContext())
                .isNullOrEmpty()
        ) DEFAULT_TRANSLATE_FROM else Prefs.getTranslateFrom(requireContext()).toString()
        translateTo = if (Prefs.getTranslateTo(requireContext())
                .isNullOrEmpty()
        ) DEFAULT_TRANSLATE_TO else Prefs.getTranslateTo(requireContext()).toString()
        // These calls also save the resolved codes back to Prefs. On a first run this stores the
        // defaults, so translateText has a pair to read.
        setIconAndTextTranslateBar(translateFrom, true)
        setIconAndTextTranslateBar(translateTo, false)
    }

    /**
     * Prefs is written first, even when no language matches. The match against the stored language
     * list ignores case, so "EN" finds an entry localized as "en". If nothing matches, the flag
     * and name on screen stay as they were.
     */
    private fun setIconAndTextTranslateBar(localize: String, isFrom: Boolean = false) {
        if (isFrom) Prefs.saveTranslateFrom(requireContext(), localize)
        else Prefs.saveTranslateTo(requireContext(), localize)
        val language =
            Prefs.getListLanguages(requireContext())?.firstOrNull { f -> f.localized?.lowercase() == localize.lowercase() }
        language?.let { model ->
            if (isFrom) {
                requireView().findViewById<TextView?>(R.id.tvTranslateFrom)
                    ?.setText(model.title)
                model.imageId?.let { id ->
                    requireView().findViewById<ImageView?>(R.id.ivTranslateFrom)
                        ?.setBackgroundResource(id)
                }

            } else {
                requireView().findViewById<TextView?>(R.id.tvTranslateTo)?.setText(model.title)
                model.imageId?.let { id ->
                    requireView().findViewById<ImageView?>(R.id.ivTranslateTo)
                        ?.setBackgroundResource(id)
                }
            }
        }
    }

    override fun getPresenter(): TranslatePresenterImp {
        // The presenter gets this fragment as its TranslateView, so its results come back through
        // the methods below.
        return TranslatePresenterImp(mContext = requireContext(), view = this)
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar?>(R.id.progressTranslate)?.show()
    }

    override fun dismissLoading() {
        requireView().findViewById<ProgressBar?>(R.id.progressTranslate)?.gone()
    }

    /**
     * The input is cleared, and the result goes to index 0 so the newest translation shows first.
     * The whole list is then saved, so the history survives a restart.
     */
    override fun updateViewTranslate(content: Translate) {
        requireView().findViewById<EditText?>(R.id.etTranslate)?.setText("")
        listTranslate?.add(0, content)
        translateAdapter?.notifyDataSetChanged()
        Prefs.saveListTranslate(requireContext(), listTranslate)
    }

    override fun errorConnection() {
        // Nothing happens when the fragment is not attached to an activity. Otherwise the input is
        // cleared and a new dialog replaces the one held before.
        activity?.supportFragmentManager?.let { manager ->
            requireView().findViewById<EditText?>(R.id.etTranslate)?.setText("")
            dialog = NoConnectionDialog()
            dialog?.show(manager, "")
        }
    }
}
