/*
 * Lists Translate items, each row showing the source text and its translation. Row taps are
 * forwarded as positions to one ClickItemTranslate listener. The listener only reaches a row when
 * that row is bound, so setClickListener should be called before binding.
 */
package com.pridenix.echodot.feature.translate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pridenix.echodot.R
import com.pridenix.echodot.model.Translate

class TranslateAdapter(
    private val items: ArrayList<Translate>, val context: Context
) : RecyclerView.Adapter<TranslateAdapter.TranslateHolder>() {

    private var mListener: ClickItemTranslate? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TranslateHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_translate, parent, false)
        return TranslateHolder(view)
    }

    fun setClickListener(pListener: ClickItemTranslate) {
        mListener = pListener
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: TranslateHolder, position: Int) {
        holder.bindData(items[position], mListener, position)
    }

    class TranslateHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(data: Translate, listener: ClickItemTranslate?, position: Int) {

            itemView.findViewById<TextView>(R.id.tvContentBefore)?.text =
                data.currentText

            val translate = data.translateText
            val tvContentTranslate =
                itemView.findViewById<TextView>(R.id.tvContentTranslate)
            // Shows the source text when the translation is null or empty. Only the &#39; entity
            // is turned back into an apostrophe, so it&#39;s becomes it's and other escapes stay
            // as they are.
            if (!translate.isNullOrEmpty()) {
                tvContentTranslate?.text = translate.replace("&#39;", "'")
            } else {
                tvContentTranslate?.text = data.currentText
            }

            itemView.findViewById<ConstraintLayout>(R.id.clTranslate)?.setOnClickListener {
                listener?.onClick(position)
            }
        }
    }

    interface ClickItemTranslate {
        fun onClick(position: Int)
    }
}
