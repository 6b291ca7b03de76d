/*
 * Speaks typed text and keeps a saved history of it, newest first. onViewCreated wires the history
 * icon, the speak row and a TextToSpeech engine. speak() sends the trimmed text to the engine and
 * prepends it to the list in Prefs. onDestroyView then stops and releases the engine.
 */
package com.pridenix.echodot.feature.tospeech

import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseFragment
import com.pridenix.echodot.extensions.show
import com.pridenix.echodot.util.AddFragmentUtils
import com.pridenix.echodot.util.Prefs
import java.util.Locale

/**
 * Speaks the typed text and puts it at the top of the history; the header's history icon opens
 * FragmentHistory.
 */
class TextToSpeechFragment : BaseFragment<TextToSpeechPresenterImp>() {

    /**
     * Created in onViewCreated and shut down in onDestroyView; the init callback sets the engine's
     * language through this field.
     */
    private var textToSpeech: TextToSpeech? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_text_to_speech, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvTitleHeader)?.text = getString(R.string.text_to_speech)
        view.findViewById<ImageView>(R.id.ivHistory)?.let { history ->
            history.show()
            history.setOnClickListener {
                // The history screen goes into flHistory over this page and onto the back stack,
                // so back closes it.
                AddFragmentUtils.instance.addFragmentWithAnim(
                    requireContext(), FragmentHistory(), "fragment_history", R.id.flHistory
                )
            }
        }
        view.findViewById<View>(R.id.llSpeak)?.setOnClickListener { speak() }
        textToSpeech = TextToSpeech(requireContext()) { status ->
            if (status == TextToSpeech.SUCCESS) {
                textToSpeech?.setLanguage(Locale.US)
            } else {
                Log.e("TTS", "Failed!")
            }
        }
    }

    private fun speak() {
        val content = requireView().findViewById<EditText>(R.id.etTextToSpeech)?.text?.toString()?.trim()
        // Blank or whitespace-only input is neither spoken nor saved.
        if (content.isNullOrEmpty()) return
        // QUEUE_FLUSH drops any text that is still being spoken.
        textToSpeech?.speak(content, TextToSpeech.QUEUE_FLUSH, null, "UniqueID")
        val histories = Prefs.getHistoryTextToSpeech(requireContext()) ?: ArrayList()
        // Index 0 puts the newest text first; a repeated text is added again rather than merged.
        histories.add(0, content)
        Prefs.saveHistoryTextToSpeech(requireContext(), histories)
    }

    override fun onDestroyView() {
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        super.onDestroyView()
    }

    override fun getPresenter() = TextToSpeechPresenterImp()
}
