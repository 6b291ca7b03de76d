/*
 * Shows command rows with a title, a spoken phrase prefixed with "Alexa, ", and play, stop, share
 * and training controls. Each control reports to one ClickItemListener with a type code and the
 * row index. Tapping play also reads the phrase aloud through the TextToSpeech instance passed to
 * the adapter, which every row shares. setListCommand only replaces the list reference, so rows
 * change only when the caller triggers a rebind. setStatusButton swaps the play and stop controls
 * and posts its changes to the view, so the speech callback can call it.
 */
package com.pridenix.echodot.feature.command.adapter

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

import com.pridenix.echodot.R
import com.pridenix.echodot.feature.command.model.Command

import java.util.ArrayList
import java.util.HashMap

class PopularAdapter(
    val context: Context,
    private val textToSpeech: TextToSpeech?
) : RecyclerView.Adapter<PopularAdapter.PopularHolder>() {
    private var mListener: ClickItemListener? = null

    /**
     * Stays empty until setListCommand is called, so getItemCount reports 0.
     */
    private var listCommand: ArrayList<Command> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopularHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_popular, parent, false)

        return PopularHolder(view)
    }

    fun setListCommand(list: ArrayList<Command>) {
        listCommand = list
    }

    override fun getItemCount(): Int {
        return listCommand.size
    }

    override fun onBindViewHolder(holder: PopularHolder, position: Int) {
        val o = listCommand[position]
        holder.bindData(o, mListener, position, textToSpeech)
    }

    fun setOnClickListener(pListener: ClickItemListener) {
        this.mListener = pListener
    }

    interface ClickItemListener {
        // typeItem: 1 = play, 2 = stop, 3 = share, 4 = training
        fun onClick(typeItem: Int, position: Int ,isSpeaking : Boolean? = false)
    }

    class PopularHolder(view: View) : RecyclerView.ViewHolder(view) {


        fun bindData(
            data: Command,
            listener: ClickItemListener?,
            position: Int,
            textToSpeech: TextToSpeech?
        ) {
            itemView.findViewById<TextView>(R.id.tvTitleCommand)?.let {
                it.text = data.title
            }

            // A null or empty title hides the title view, so the row shows only the phrase.
            if (data.title.isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.tvTitleCommand).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tvTitleCommand).visibility = View.VISIBLE
            }

            itemView.findViewById<TextView>(R.id.tvContentCommand)?.let {
                // For example, "Turn on the lights" becomes "Alexa, turn on the lights", and null
                // text becomes "Alexa, ".
                it.text = "Alexa, " + data.text.orEmpty().replaceFirstChar { c -> c.lowercase() }
            }

            // Holders are reused, so the play or stop state is restored from the model on every
            // bind.
            setStatusButton(data.isPlay)


            itemView.findViewById<View>(R.id.viewPlay)?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // isSpeaking is read before speak is called, so it tells whether an
                        // earlier utterance was still running at the moment of the tap.
                        listener?.onClick(1, position, textToSpeech?.isSpeaking)
                        setStatusButton(true)
                        val map = HashMap<String, String>()
                        // The utterance ID is the same for every row, so the progress callback
                        // cannot tell rows apart by ID.
                        map[TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID] = "UniqueID"


                        textToSpeech?.run {
                            // QUEUE_FLUSH drops any queued or playing speech, so tapping play on
                            // another row cuts off the previous one. The text spoken includes the
                            // "Alexa, " prefix.
                            speak(
                                itemView.findViewById<TextView>(R.id.tvContentCommand)?.text?.toString(),
                                TextToSpeech.QUEUE_FLUSH,
                                map
                            )
                        }

                        // The engine keeps a single progress listener, so each tap replaces the
                        // one set by an earlier tap. Only the most recently tapped row is reset
                        // when speech finishes.
                        textToSpeech?.setOnUtteranceProgressListener(object :
                            UtteranceProgressListener() {
                            override fun onStart(utteranceId: String?) {
                            }

                            override fun onDone(utteranceId: String?) {
                                setStatusButton(false)
                            }

                            override fun onError(utteranceId: String?) {
                            }
                        })
                    }

                })
            }


            itemView.findViewById<ImageView>(R.id.ivStopCommand)?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setStatusButton(false)
                        // Only the listener is told about the stop. This handler does not call the
                        // engine itself.
                        listener?.onClick(2, position,)
                    }
                })
            }

            // The stop icon and the area around it behave the same way.
            itemView.findViewById<View>(R.id.viewStop)?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        setStatusButton(false)
                        listener?.onClick(2, position,)
                    }
                })
            }

            itemView.findViewById<LinearLayout>(R.id.llShare)?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.onClick(3, position)
                    }
                })
            }

            itemView.findViewById<LinearLayout>(R.id.llTraining)?.let {
                it.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.onClick(4, position)
                    }
                })
            }
        }

        /**
         * When isPlay is true, the stop controls are shown and the play controls are hidden.
         * INVISIBLE keeps each view's space, so the row layout does not shift when they swap.
         */
        fun setStatusButton(isPlay: Boolean) {
            itemView.findViewById<ImageView>(R.id.ivPlayCommand)?.let {
                it.post(Runnable {
                    itemView.findViewById<ImageView>(R.id.ivPlayCommand)?.visibility =
                        if (isPlay) View.INVISIBLE else View.VISIBLE
                    itemView.findViewById<View>(R.id.viewPlay)?.visibility =
                        if (isPlay) View.INVISIBLE else View.VISIBLE
                })
            }

            itemView.findViewById<ImageView>(R.id.ivStopCommand)?.let {
                it.post(Runnable {
                    itemView.findViewById<ImageView>(R.id.ivStopCommand)?.visibility =
                        if (isPlay) View.VISIBLE else View.INVISIBLE
                    itemView.findViewById<View>(R.id.viewStop)?.visibility =
                        if (isPlay) View.VISIBLE else View.INVISIBLE
                })
            }
        }
    }
}
