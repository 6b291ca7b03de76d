/*
 * Binds each LanguageModel to a row that shows its title, an optional image, and a selected or
 * unselected marker driven by isChoose. Taps report the row position to a single
 * ClickItemListener. The caller owns the list and must call notifyDataSetChanged after changing
 * isChoose.
 */
package com.pridenix.echodot.feature.translate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridenix.echodot.R
import com.pridenix.echodot.model.LanguageModel

class LanguageAdapter(
    private val items: ArrayList<LanguageModel>, val context: Context
) : RecyclerView.Adapter<LanguageAdapter.LanguageHolder>() {
    private var mListener: ClickItemListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_choose_language, parent, false)
        return LanguageHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LanguageHolder, position: Int) {
        // The listener is handed over at bind time, so rows bound before setOnClickListener keep a
        // null listener until they are bound again.
        holder.bindData(items[position], mListener, position)
    }

    fun setOnClickListener(pListener: ClickItemListener) {
        mListener = pListener
    }

      class LanguageHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindData(data: LanguageModel, mListener: ClickItemListener?, position: Int) {
            itemView.findViewById<TextView>(R.id.tvLanguage)?.text = data.title
            data.imageId?.let {
                itemView.findViewById<ImageView>(R.id.ivLanguage)?.setBackgroundResource(it)
            }
            // Exactly one of the two markers is visible, so rebinding after isChoose changes swaps
            // them.
            itemView.findViewById<ImageView>(R.id.ivSelected).visibility =
                if (data.isChoose) View.VISIBLE else View.GONE
            itemView.findViewById<ImageView>(R.id.ivNoSelected).visibility =
                if (data.isChoose) View.GONE else View.VISIBLE

            itemView.findViewById<LinearLayout>(R.id.llLanguage)?.setOnClickListener {
                // Reports the position captured when the row was bound, not the holder's current
                // adapter position.
                mListener?.onClick(position)
            }
        }
    }

  interface ClickItemListener {
         fun onClick(position: Int)
    }
}
