/*
 * Lists saved text-to-speech history and lets each row be played, stopped, shared, deleted or sent
 * to training, with a header button that clears everything. On view creation the header is set up,
 * a speech engine is made, and stored entries are loaded from Prefs into histories and the
 * adapter. The adapter reports row actions through one callback, which edits histories, keeps
 * currentPositionSpeak on the playing row and mirrors deletions into Prefs. The engine lives until
 * onDestroyView.
 */
package com.pridenix.echodot.feature.tospeech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridenix.echodot.R
import com.pridenix.echodot.base.BaseFragment
import com.pridenix.echodot.feature.training.TrainingFragment
import com.pridenix.echodot.model.HistoryModel
import com.pridenix.echodot.util.AddFragmentUtils
import com.pridenix.echodot.util.Prefs
import java.util.Locale

class FragmentHistory : BaseFragment<HistoryPresenterImp>() {

    /**
     * Stays null when Prefs holds no history, so every later call through it does nothing.
     */
    private var historyAdapter: HistoryAdapter? = null
    private var textToSpeech: TextToSpeech? = null
    /**
     * Index in histories of the row marked playing, or DEFAULT_POSITION when no row is.
     */
    private var currentPositionSpeak = DEFAULT_POSITION
    /**
     * Row models built from stored entries and handed to the adapter; clear, delete and play edit
     * this list in place.
     */
    private var histories: ArrayList<HistoryModel> = ArrayList()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initTTS must run before initAdapter, because the adapter takes textToSpeech when it is
        // built. The constructor returns the engine at once while its init listener runs later, so
        // the adapter gets a non-null engine that may not be ready yet.
        initUI()
        initTTS()
        initAdapter()
        addListener()
    }

    private fun addListener() {

        requireView().findViewById<ImageView?>(R.id.ivBackArrow)?.setOnClickListener {
            fragmentManager?.popBackStack()
        }

        requireView().findViewById<ImageView?>(R.id.ivActionRight)?.setOnClickListener {

            // Clearing goes through RemoveHistoryDialog. Its onClickOk callback empties the rows,
            // resets the playing index and saves an empty list to Prefs. With no fragment manager,
            // no dialog appears.
            fragmentManager?.let {
                RemoveHistoryDialog(object : RemoveHistoryDialog.ClickOkDialog {
                    override fun onClickOk() {
                        histories.clear()
                        currentPositionSpeak = DEFAULT_POSITION
                        Prefs.saveHistoryTextToSpeech(requireContext(), ArrayList())
                        historyAdapter?.notifyDataSetChanged()
                    }
                }).show(it, "")
            }
        }

    }

    /**
     * Turns the shared header into this screen's, with a title, a back arrow and a right action
     * that shows a delete icon, then hides the soft keyboard for this view's window.
     */
    private fun initUI() {
        requireView().findViewById<TextView?>(R.id.tvTitleHeader)
            ?.text = requireContext().getString(R.string.history)
        requireView().findViewById<ImageView?>(R.id.ivBackArrow)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView?>(R.id.ivActionRight)?.visibility = View.VISIBLE
        requireView().findViewById<ImageView?>(R.id.ivActionRight)
            ?.setBackgroundResource(R.drawable.ic_delete)

        (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
            view?.windowToken, 0
        )
    }

    private fun initAdapter() {
        // A null result from Prefs skips this whole block, so there is no layout manager and no
        // adapter, and histories stays empty.
        Prefs.getHistoryTextToSpeech(requireContext())?.let {
            it.forEach {
                histories.add(HistoryModel(it))
            }
            requireView().findViewById<RecyclerView?>(R.id.rcHistory)?.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            historyAdapter = HistoryAdapter(histories, requireContext(), textToSpeech)
            historyAdapter?.setOnClickListener(object : HistoryAdapter.ClickItemHistoryListener {
                override fun onClick(type: Int, position: Int, isSpeaking: Boolean?) {
                    when (type) {
                        // Play started. The tapped row is marked as playing and the previous row
                        // is cleared. The previous row is redrawn only when isSpeaking is
                        // true. For example, after row 2 then row 5, row 2 has play false and
                        // currentPositionSpeak is 5.
                        HistoryAdapter.TYPE_PLAY -> {
                            histories[position].isPlay = true
                            if (currentPositionSpeak != position) {
                                if (currentPositionSpeak != DEFAULT_POSITION){
                                    histories[currentPositionSpeak].isPlay = false
                                    if (isSpeaking == true)
                                        historyAdapter?.notifyItemChanged(currentPositionSpeak)
                                }
                                currentPositionSpeak = position
                            }

                        }
                        HistoryAdapter.TYPE_STOP -> {
                            // Stop clears the mark, redraws every row and halts speech.
                            // currentPositionSpeak keeps pointing at this row, so playing it again
                            // changes no other row.
                            histories[position].isPlay = false
                            historyAdapter?.notifyDataSetChanged()
                            textToSpeech?.stop()
                        }
                        HistoryAdapter.TYPE_SHARE -> {
                            // The content may be null; it is passed on as both the shared text and
                            // the chooser title.
                            shareHistory(histories[position].content)
                        }
                        HistoryAdapter.TYPE_TRAINING -> {
                            // Rows with null content do nothing. Otherwise the text is stored in
                            // Prefs and TrainingFragment is added into flTrainingHistory with the
                            // tag fragment_training.
                            histories[position].content?.let { content ->
                                Prefs.saveContentTrainingHistory(requireContext(), content)
                                AddFragmentUtils.getInstance().addFragmentWithAnim(
                                    requireContext(),
                                    TrainingFragment(), "fragment_training",
                                    R.id.flTrainingHistory
                                )
                            }

                        }
                    }
                }

                // Removes the same index from memory and from storage. This stays correct only
                // while both lists keep identical order. The playing mark follows its row: one
                // lower when a row above went, none when that row itself went.
                override fun deleteItem(position: Int) {
                    histories.removeAt(position)
                    // For example, with row 4 playing, deleting row 1 makes it 3, deleting row 4
                    // makes it -1 and deleting row 6 keeps it 4.
                    if (position == currentPositionSpeak) currentPositionSpeak = DEFAULT_POSITION
                    else if (position < currentPositionSpeak) currentPositionSpeak--
                    historyAdapter?.notifyDataSetChanged()
                    // Storage is read again, cut at the same index and written back; if Prefs
                    // returns null, the stored copy is left as it was.
                    Prefs.getHistoryTextToSpeech(requireContext())?.let {
                        it.removeAt(position)
                        Prefs.saveHistoryTextToSpeech(requireContext(), it)
                    }
                }
            })
            requireView().findViewById<RecyclerView?>(R.id.rcHistory)?.adapter = historyAdapter
        }
    }

    private fun initTTS() {
        // Init finishes later through the listener, which sets US English. A missing or
        // unsupported language, or a failed init, is only logged and the engine is kept.
        textToSpeech = TextToSpeech(
            requireContext()
        ) { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = textToSpeech?.setLanguage(Locale.US)
                if (result == TextToSpeech.LANG_MISSING_DATA ||
                    result == TextToSpeech.LANG_NOT_SUPPORTED
                ) {
                    Log.e("TTS", "This Language is not supported")
                }
            } else {
                Log.e("TTS", "Failed!")
            }
        }
    }

    override fun onDestroyView() {
        // The engine is made with each view, so it is released with it.
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        super.onDestroyView()
    }

    protected override fun getPresenter(): HistoryPresenterImp = HistoryPresenterImp()

    private fun shareHistory(content: String?) {
        // Sends plain text through a chooser, with the app name as subject and the content as the
        // body and the chooser title.
        val sendIntent = Intent(Intent.ACTION_SEND)
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, requireContext().getString(R.string.app_name))
        sendIntent.putExtra(Intent.EXTRA_TEXT, content)
        startActivity(Intent.createChooser(sendIntent, content))
    }

    companion object {
        /**
         * -1 is never a list index, so it stands for no playing row and is checked before
         * histories is indexed.
         */
        const val DEFAULT_POSITION = -1
    }

}
