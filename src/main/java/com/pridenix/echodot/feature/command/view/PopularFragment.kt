/*
 * Shows the commands of the category saved in Prefs as a list and handles taps on list items:
 * play, stop, share, or open training. onViewCreated sets things up in a fixed order. The TTS
 * engine must exist before the adapter, because the adapter is built with it. The adapter must
 * exist before initUI, because initUI pushes the stored list into it. Each tap is stored in the
 * typeItem, position and isSpeaking fields and then either handled at once or shown after an
 * interstitial, whose callback replays the stored tap. The presenter reports back through
 * showCommands or errorWhenGetCommand.
 */
package com.pridenix.echodot.feature.command.view

import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseFragment
import com.pridenix.echodot.extensions.gone
import com.pridenix.echodot.extensions.show
import com.pridenix.echodot.feature.command.adapter.PopularAdapter
import com.pridenix.echodot.feature.command.model.Command
import com.pridenix.echodot.feature.command.presenter.PopularPresenterImp
import com.pridenix.echodot.feature.training.TrainingFragment
import com.pridenix.echodot.util.AddFragmentUtils
import com.pridenix.echodot.util.InterstitialAdUtil
import com.pridenix.echodot.util.Prefs

import java.util.Locale

class PopularFragment : BaseFragment<PopularPresenterImp>(), PopularView {

    private var commandList = ArrayList<Command>()
    private var popularAdapter: PopularAdapter? = null
    private var textToSpeech: TextToSpeech? = null
    /**
     * These three fields keep the last tap so the ad callback in initAds can replay it with the
     * same arguments.
     */
    private var typeItem = DEFAULT_POSITION
    private var position = DEFAULT_POSITION
    private var isSpeaking: Boolean? = null
    /**
     * Index in commandList of the item marked as playing, or DEFAULT_POSITION when none has been
     * played yet.
     */
    private var currentPositionSpeak = DEFAULT_POSITION

    private var interstitialAd: InterstitialAd? = null

    companion object {
        const val DEFAULT_POSITION = -1
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_popular, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAds()
        initTTS()
        initAdapter()
        initUI()
        addListener()
    }

    private fun initAds() {
        interstitialAd = InterstitialAdUtil.loadInterstitialAd(
            requireContext(),
            context?.getString(R.string.popup_ad_unit_id_2),
            object : InterstitialAdUtil.DoEvent {
                override fun doingEvent() {
                    // Runs the tap that was held back while the ad was up, then requests a new ad
                    // so a later tap can show one.
                    handleClickItem(typeItem, position, isSpeaking)
                    interstitialAd?.loadAd(AdRequest.Builder().build())
                }
            })
    }

    private fun addListener() {
        requireView().findViewById<ImageView>(R.id.ivBackArrow)?.setOnClickListener {
            fragmentManager?.popBackStack()
        }
    }

    private fun initUI() {
        requireView().findViewById<TextView>(R.id.tvTitleHeader)?.text =
            requireContext().getString(R.string.popular)
        requireView().findViewById<ImageView>(R.id.ivBackArrow)?.visibility = View.VISIBLE

        // A stored category id of DEFAULT_POSITION means no category was chosen, so no list is
        // loaded at all.
        if (Prefs.getCategoryId(requireContext()) != DEFAULT_POSITION) {
            //get commands of the category from local, otherwise load them
            Prefs.getListCommand(requireContext())?.let { commands ->
                val commandFilter = commands.filter {
                    it.categoryId == Prefs.getCategoryId(requireContext())
                } as ArrayList<Command>

                commandList = commandFilter
                // Sorting by order happens only when there are at least two commands to arrange.
                if (commandFilter.size > 1) {
                    commandList.sortBy { it.order }
                }
                popularAdapter?.setListCommand(commandList)
                popularAdapter?.notifyDataSetChanged()
            } ?: mPresenter?.getCommands(Prefs.getCategoryId(requireContext()))
        }
    }

    private fun initTTS() {
        textToSpeech = TextToSpeech(requireContext(), TextToSpeech.OnInitListener { status ->
            if (status == TextToSpeech.SUCCESS) {
                // The engine reports its status asynchronously. The language is set only after a
                // successful start, and an unsupported result is only logged.
                val result = textToSpeech?.setLanguage(Locale.US)
                if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED
                ) {
                    Log.e("TTS", "This Language is not supported")
                }
            } else {
                Log.e("TTS", "Failed!")
            }
        })
    }

    override fun onDestroyView() {
        // The engine is made with each view, so it is released with it.
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        super.onDestroyView()
    }

    private fun sharePopular(content: String?) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, requireContext().getString(R.string.app_name))
        sharingIntent.putExtra(
            Intent.EXTRA_TEXT,
            content
        )
        startActivity(Intent.createChooser(sharingIntent, content))
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressPopular)?.show()
    }

    override fun dismissLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressPopular)?.gone()
    }

    override fun showError(error: String) {
        Toast.makeText(requireContext(), error, Toast.LENGTH_SHORT).show()
    }

    /**
     * Falls back to the stored list when the presenter could not fetch category id. It filters and
     * sorts the same way initUI does. If nothing is stored, the current list and adapter stay
     * unchanged.
     */
    override fun errorWhenGetCommand(id: Int) {
        Prefs.getListCommand(requireContext())?.let { commands ->
            val commandFilter = commands.filter {
                it.categoryId == id
            } as ArrayList<Command>

            commandList = commandFilter
            if (commandFilter.size > 1) {
                commandList.sortBy { it.order }
            }
            popularAdapter?.setListCommand(commandList)
            popularAdapter?.notifyDataSetChanged()
        }
    }

    private fun initAdapter() {
        // Starts each new view with an empty list until initUI or the presenter fills it.
        commandList = ArrayList()

        requireView().findViewById<RecyclerView>(R.id.rvPopular)?.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Receives the engine created just before in initTTS, which may still be starting up at
        // this point.
        popularAdapter = PopularAdapter(
            requireContext(),
            textToSpeech
        )

        requireView().findViewById<RecyclerView>(R.id.rvPopular)?.adapter = popularAdapter

        popularAdapter?.setOnClickListener(object : PopularAdapter.ClickItemListener {
            override fun onClick(typeItem: Int, position: Int, isSpeaking: Boolean?) {
                this@PopularFragment.typeItem = typeItem
                this@PopularFragment.position = position
                this@PopularFragment.isSpeaking = isSpeaking

                // The ad is shown only when the random gate passes and an ad is already loaded.
                // Otherwise the tap is handled directly, with the values just stored.
                if (InterstitialAdUtil.randomShowInterstitial() && interstitialAd?.isLoaded == true) {
                    interstitialAd?.show()
                } else {
                    handleClickItem(typeItem, position, isSpeaking)
                }
            }
        })
    }

    private fun handleClickItem(typeItem: Int, position: Int, isSpeaking: Boolean?) {
        // typeItem codes come from the adapter: 1 play, 2 stop, 3 share, 4 training.
        when (typeItem) {
            // play
            1 -> {
                commandList[position].isPlay = true

                // Moves the playing mark to the tapped item. Example: with item 2 marked and item
                // 5 tapped, item 2 gets isPlay false and is redrawn only if isSpeaking is true,
                // and currentPositionSpeak becomes 5. Tapping the same item again only sets its
                // flag.
                if (currentPositionSpeak != position) {
                    if (currentPositionSpeak != DEFAULT_POSITION) {
                        commandList[currentPositionSpeak].isPlay = false
                        if (isSpeaking == true) {
                            popularAdapter?.notifyItemChanged(
                                currentPositionSpeak
                            )
                        }
                    }
                    currentPositionSpeak = position
                }
            }
            // stop
            2 -> {
                // Clears the flag, redraws every row and halts the shared engine.
                // currentPositionSpeak keeps its value.
                commandList[position].isPlay = false
                popularAdapter?.notifyDataSetChanged()
                textToSpeech?.stop()
            }
            // share
            3 -> {
                sharePopular(commandList[position].text)
            }
            4 ->
                //add to shared pref
                //show training fragment
                commandList[position].text?.let {
                    Prefs.saveContentTraining(
                        requireContext(),
                        it
                    )
                    AddFragmentUtils.instance
                        .addFragmentWithAnim(
                            requireContext(),
                            TrainingFragment(),
                            "fragment_training",
                            R.id.flTraining
                        )
                }
        }
    }

    override fun showCommands(commands: ArrayList<Command>) {
        // Takes the presenter's list as it comes, without filtering or sorting, and hides the
        // progress bar once the rows are set.
        commandList = commands
        popularAdapter?.setListCommand(commands)
        popularAdapter?.notifyDataSetChanged()
        requireView().findViewById<ProgressBar>(R.id.progressPopular)?.gone()
    }

    override fun getPresenter(): PopularPresenterImp {
        // The presenter is given this fragment as its view, so its results come back through the
        // PopularView methods below.
        return PopularPresenterImp(requireContext(), this)
    }
}
