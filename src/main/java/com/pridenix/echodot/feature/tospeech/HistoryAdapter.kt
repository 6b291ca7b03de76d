/*
 * Shows a list of HistoryModel entries, one row each, with the entry's text, play and stop
 * controls, share, training and a delete view that is revealed by swiping. The adapter gives every
 * row the same listener and TextToSpeech engine, plus the row's position. The holder wires each
 * control so that a click reports a TYPE_* code and that position to the listener. A play click
 * also speaks the row's content itself, and the row resets when the engine reports the utterance
 * done. setOnClickListener has to run before rows are bound, because each bind captures whatever
 * listener is set at that moment.
 */
package com.pridenix.echodot.feature.tospeech

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SimpleSwipeListener
import com.daimajia.swipe.SwipeLayout
import com.pridenix.echodot.R
import com.pridenix.echodot.model.HistoryModel

class HistoryAdapter(
    private val items: ArrayList<HistoryModel>,
    val context: Context,
    private val textToSpeech: TextToSpeech?
) : RecyclerView.Adapter<HistoryAdapter.HistoryHolder>() {

    /**
     * Null until setOnClickListener is called; rows bound before then report no clicks until they
     * are bound again.
     */
    private var mListener: ClickItemHistoryListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryAdapter.HistoryHolder {
        return HistoryHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: HistoryAdapter.HistoryHolder, position: Int) {
        val item = items.get(position)
        // The position passed here is the one every click of this row reports, until the row is
        // bound again.
        holder.bindData(item, mListener, position, textToSpeech)
    }

    fun setOnClickListener(pListener: ClickItemHistoryListener) {
        this.mListener = pListener
    }

    class HistoryHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(
            data: HistoryModel,
            mListener: ClickItemHistoryListener?,
            position: Int,
            textToSpeech: TextToSpeech?
        ) {
            itemView.findViewById<TextView>(R.id.tvContentHistory)?.run {
                text = data.content
            }
            // Restores play/stop from the model, since a recycled row may still show the state of
            // the item it held before.
            setStatusButton(data.isPlay)
            itemView.findViewById<View>(R.id.viewPlay)?.run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // isSpeaking is read before speak() below, so it tells whether an earlier
                        // utterance was still playing; it is null when there is no engine.
                        mListener?.onClick(TYPE_PLAY, position, textToSpeech?.isSpeaking)
                        setStatusButton(true)
                        val map = HashMap<String, String>()
                        // Every row uses the same utterance id, and the progress listener below
                        // ignores the id it receives.
                        map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "UniqueID"
                        // QUEUE_FLUSH drops whatever is playing or queued, so starting one row
                        // cuts off any other.
                        textToSpeech?.speak(data.content, TextToSpeech.QUEUE_FLUSH, map)
                        // The engine keeps one progress listener, and each play tap replaces it,
                        // so only the row tapped last is reset by onDone.
                        textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                            override fun onStart(p0: String?) {
                            }

                            override fun onDone(p0: String?) {
                                // onDone arrives off the UI thread; setStatusButton posts its view
                                // changes, which moves them onto the UI thread.
                                setStatusButton(false)
                            }

                            override fun onError(p0: String?) = Unit
                        })
                    }
                })
            }

            // Both stop views only reset this row and report TYPE_STOP; they leave stopping the
            // engine to the listener.
            itemView.findViewById<ImageView>(R.id.ivStopHistory)?.run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setStatusButton(false)
                        mListener?.onClick(TYPE_STOP, position)
                    }
                })
            }

            itemView.findViewById<View?>(R.id.viewStop)?.run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setStatusButton(false)
                        mListener?.onClick(TYPE_STOP, position)
                    }
                })
            }

            itemView.findViewById<LinearLayout>(R.id.llShareHistory)?.run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mListener?.onClick(TYPE_SHARE, position)
                    }
                })
            }
            itemView.findViewById<LinearLayout>(R.id.llTraining)?.run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mListener?.onClick(TYPE_TRAINING, position)
                    }
                })
            }

            // PullOut slides the bottom view in beside the row's surface instead of uncovering it
            // beneath.
            itemView.findViewById<SwipeLayout>(R.id.swipeLayout).showMode = SwipeLayout.ShowMode.PullOut
            // A recycled holder drops the listener of its last bind before it gets a new one.
            itemView.findViewById<SwipeLayout>(R.id.swipeLayout).removeAllSwipeListener()
            itemView.findViewById<SwipeLayout>(R.id.swipeLayout)
                .addSwipeListener(object : SimpleSwipeListener() {
                    override fun onOpen(layout: SwipeLayout) {
                    }
                })
            // The revealed bottom view acts as the delete control, and a click on it reports this
            // row's position to deleteItem.
            itemView.findViewById<SwipeLayout>(R.id.swipeLayout).currentBottomView?.run {
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mListener?.deleteItem(position)
                    }
                })
            }
        }

        /**
         * true shows the stop controls and hides the play ones, false does the reverse. INVISIBLE
         * keeps each view's space, so the row does not reflow.
         */
        fun setStatusButton(isPlay: Boolean) {
            itemView.findViewById<ImageView>(R.id.ivPlayHistory)
                .post(object : Runnable {
                    override fun run() {
                        itemView.findViewById<ImageView>(R.id.ivPlayHistory)?.run {
                            this.visibility = if (isPlay) View.INVISIBLE else View.VISIBLE
                        }
                        itemView.findViewById<View>(R.id.viewPlay)?.run {
                            visibility = if (isPlay) View.INVISIBLE else View.VISIBLE
                        }
                    }
                })

            itemView.findViewById<ImageView>(R.id.ivStopHistory)
                .post(object : Runnable {
                    override fun run() {
                        itemView.findViewById<ImageView>(R.id.ivStopHistory)?.run {
                            this.visibility = if (isPlay) View.VISIBLE else View.INVISIBLE
                        }
                        itemView.findViewById<View?>(R.id.viewStop)?.run {
                            visibility = if (isPlay) View.VISIBLE else View.INVISIBLE
                        }
                    }
                })
        }
    }

    interface ClickItemHistoryListener {
        /**
         * isSpeaking defaults to false, so only TYPE_PLAY clicks carry the engine's real state.
         */
        fun onClick(typeItem: Int, position: Int, isSpeaking: Boolean? = false)
        fun deleteItem(position: Int)
    }

    companion object {
        /**
         * These values arrive as typeItem in ClickItemHistoryListener.onClick.
         */
        const val TYPE_PLAY = 1
        const val TYPE_STOP = 2
        const val TYPE_SHARE = 3
        const val TYPE_TRAINING = 4
    }
}
