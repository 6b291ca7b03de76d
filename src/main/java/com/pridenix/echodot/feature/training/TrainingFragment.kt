/*
 * Lets the user say a phrase aloud, recognizes it with Android's SpeechRecognizer and marks it
 * correct when over 80 percent of its words match a stored training text. The start and stop
 * buttons either act at once or show an interstitial ad, whose callback later runs the same
 * handler with the saved isStart. Starting asks for RECORD_AUDIO, then startRecord makes a fresh
 * recognizer wired to the one shared recordListener. That listener shows the result, scores it and
 * tears the recognizer down. onPause, the stop button and a PauseRecordEvent from EventBus also
 * end listening.
 */
package com.pridenix.echodot.feature.training

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.tbruyelle.rxpermissions2.RxPermissions
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseFragment
import com.pridenix.echodot.eventbus.PauseRecordEvent
import com.pridenix.echodot.feature.HomeActivity
import com.pridenix.echodot.util.InterstitialAdUtil
import com.pridenix.echodot.util.Prefs

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TrainingFragment : BaseFragment<TrainingPresenterImp>() {

    /**
     * Last button pressed; kept in a field because, when an ad is shown instead, the ad callback
     * reads it later to run the deferred action.
     */
    private var isStart = false
    /**
     * A new recognizer is made in every startRecord; results, errors, pause, PauseRecordEvent and
     * the stop button all destroy it.
     */
    private var recognizer: SpeechRecognizer? = null
    /**
     * Built once in initUI and attached to each new recognizer, so startRecord relies on initUI
     * having run first.
     */
    private var recordListener: RecognitionListener? = null
    private var interstitialAd: InterstitialAd? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_training, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Guarded because onResume registers too, and EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // initAds runs before addListener because the click handlers read interstitialAd.
        initAds()
        initUI()
        addListener()
    }

    private fun initAds() {
        interstitialAd = InterstitialAdUtil.loadInterstitialAd(requireContext(), context?.getString(R.string.popup_ad_unit_id_3), object : InterstitialAdUtil.DoEvent {
            override fun doingEvent() {
                // Runs the start or stop action that was put off while the ad showed, then loads
                // the next ad so a later click can show one.
                handleEventWhenClickButtonTraining(isStart)
                interstitialAd?.loadAd(AdRequest.Builder().build())
            }
        })
    }

    private fun initUI() {
        view?.findViewById<TextView>(R.id.tvTitleHeader)?.text = getString(R.string.training)
        view?.findViewById<ImageView>(R.id.ivBackArrow)?.visibility = View.VISIBLE
        recordListener = object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            // Every error ends the listening, so each one tears down the recognizer and restores
            // the start button.
            override fun onError(error: Int) {
                recognizer?.destroy()
                updateButtonRecord(false)
                Log.d("not read", "8 $error")
            }

            override fun onResults(results: Bundle?) {
                val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (matches != null) {
                    // The recognizer lists its alternatives best first; only the best one is
                    // shown and checked.
                    val content = matches.firstOrNull() ?: ""
                    for (i in matches) {
                        Log.d("Printing matches: ", i)
                    }
                    view?.findViewById<TextView>(R.id.tvContentSpeech)?.text = content
                    updateButtonRecord(false)
                    updateImageAndTextResult(content)
                    recognizer?.destroy()
                }
            }

            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}

        }
        // Listening starts by itself once the screen opens and the permission is granted; a denial
        // or an error does nothing, so the buttons keep their layout defaults.
        RxPermissions(this).requestEach(Manifest.permission.RECORD_AUDIO)
            .subscribe({ permission ->
                if (permission.granted) {
                    updateButtonRecord(true)
                    // post queues startRecord to run on the main thread after the current work,
                    // once the buttons have switched to the listening state.
                    view?.findViewById<TextView>(R.id.tvContentSpeech)?.post {
                        startRecord()
                    }
                }
            }, {
            })
    }

    override fun onPause() {
        super.onPause()
        updateButtonRecord(false)
        recognizer?.destroy()
        // This unregisters on every pause; onResume registers again.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Lets other parts of the app stop listening; it runs on the main thread because it changes
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pauseRecordEvent(event: PauseRecordEvent) {
        updateButtonRecord(false)
        recognizer?.destroy()
    }

    private fun addListener() {
        view?.findViewById<ImageView>(R.id.ivBackArrow)?.setOnClickListener {
            activity?.onBackPressed()
        }

        view?.findViewById<LinearLayout>(R.id.llStartRecord)?.setOnClickListener {
            isStart = true
            // When the random check passes and an ad is loaded, only the ad is shown and the
            // action waits for its callback; otherwise the action runs now.
            if (InterstitialAdUtil.randomShowInterstitial() && interstitialAd?.isLoaded == true) {
                interstitialAd?.show()
            } else {
                handleEventWhenClickButtonTraining(isStart)
            }
        }

        view?.findViewById<LinearLayout>(R.id.llStopRecord)?.setOnClickListener {
            isStart = false
            if (InterstitialAdUtil.randomShowInterstitial() && interstitialAd?.isLoaded == true) {
                interstitialAd?.show()
            } else {
                handleEventWhenClickButtonTraining(isStart)
            }
        }
    }

    private fun handleEventWhenClickButtonTraining(isStart: Boolean) {
        if (isStart) {
            RxPermissions(this).requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe({ permission ->
                    if (permission.granted) {
                        updateButtonRecord(true)
                        view?.findViewById<TextView>(R.id.tvContentSpeech)?.post {
                            startRecord()
                        }
                    }
                }, {
                })
        } else {
            updateButtonRecord(false)
            recognizer?.destroy()
            // Only this path clears the field; the other teardown paths leave the destroyed
            // recognizer in it until startRecord replaces it.
            recognizer = null
        }
    }

    internal fun startRecord() {
        val speechRecognizerIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )

        speechRecognizerIntent.putExtra(
            RecognizerIntent.EXTRA_CALLING_PACKAGE,
            "com.example.echodot"
        )
        recognizer = SpeechRecognizer.createSpeechRecognizer(requireContext())
        recognizer?.setRecognitionListener(recordListener)
        recognizer?.startListening(speechRecognizerIntent)
    }

    private fun updateImageAndTextResult(content: String) {
        // An empty result hides the spoken text and both marks.
        if (content.isEmpty()) {
            view?.findViewById<ImageView>(R.id.ivWrong)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.ivCorrect)?.visibility = View.INVISIBLE
            view?.findViewById<TextView>(R.id.tvContentSpeech)?.visibility = View.GONE
        } else {
            val accuracy = checkAccuracyWithContentTraining(content)
            // The check is strictly above 80: 4 of 5 words gives 80 and counts as wrong, while 5
            // of 5 gives 100 and counts as correct.
            val isCorrect = (accuracy > 80f)
            view?.findViewById<ImageView>(R.id.ivWrong)?.visibility = if (isCorrect) View.GONE else View.VISIBLE
            view?.findViewById<ImageView>(R.id.ivCorrect)?.visibility = if (isCorrect) View.VISIBLE else View.INVISIBLE
            view?.findViewById<TextView>(R.id.tvContentSpeech)?.visibility = View.VISIBLE
        }
    }

    internal fun updateButtonRecord(startRecord: Boolean) {
        // The start and stop buttons swap places. Entering the listening state also hides the
        // previous result and both marks.
        view?.findViewById<LinearLayout>(R.id.llStartRecord)?.visibility = if (startRecord) View.GONE else View.VISIBLE
        view?.findViewById<LinearLayout>(R.id.llStopRecord)?.visibility = if (startRecord) View.VISIBLE else View.GONE
        view?.findViewById<TextView>(R.id.tvWaitingYourSpeech)?.visibility = if (startRecord) View.VISIBLE else View.GONE
        if (startRecord) {
            view?.findViewById<ImageView>(R.id.ivCorrect)?.visibility = View.INVISIBLE
            view?.findViewById<ImageView>(R.id.ivWrong)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tvContentSpeech)?.visibility = View.GONE
        }
    }

    // Percentage of words that match the training content at the same position
    private fun checkAccuracyWithContentTraining(textFromUser: String): Float {
        var text: String? = null
        // The reference text comes from Prefs. Which stored text is used depends on HomeActivity's
        // current page tag, and an activity that is not HomeActivity gets the history text.
        if ((activity as? HomeActivity)?.getTagCurrentPageIsCommand() == true) {
            text = Prefs.getContentTraining(requireContext())
        } else {
            text = Prefs.getContentTrainingHistory(requireContext())
        }
        // If the user said "Alexa" anywhere (case-sensitive), the reference gets the same prefix
        // so the words line up: "Turn on the light" becomes "Alexa, turn on the light", and the
        // comma is dropped below.
        if (textFromUser.contains("Alexa")) {
            text = text?.let { "Alexa, " + it.replaceFirstChar { c -> c.lowercase(Locale.ROOT) } }
        }
        var numberOfCorrect = 0f
        var size = 0
        if (text != null) {
            // Punctuation is removed from both texts, as recognizers give none. Only the first
            // min(user, reference) words are compared, position by position. For example, "turn
            // on the light" against "turn off the light" gives 3/4 = 75.
            val plain = { s: String -> s.replace("-", "").replace("?", "").replace("!", "").replace(",", "") }
            val textFromUserList = plain(textFromUser).split(" ")
            val textList = plain(text).split(" ")
            // size is the smaller word count, so extra words on either side are neither read past
            // the end nor counted against the score.
            size = if (textFromUserList.size > textList.size) textList.size else textFromUserList.size
            for (i in 0 until size) {
                if (textList[i].lowercase(Locale.ROOT) == textFromUserList[i].lowercase(Locale.ROOT)) {
                    numberOfCorrect++
                }
            }
        }
        // size stays 0 only when there is no reference text, which scores 0. A non-null text
        // always splits into at least one item.
        return if (size == 0) 0f else numberOfCorrect / size * 100
    }

    override fun getPresenter() = TrainingPresenterImp()

}
