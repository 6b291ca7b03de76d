/*
 * Shows a list of categories in a RecyclerView and reports which row was tapped. The adapter holds
 * the items and one click listener. Binding passes both to the holder, which fills in the name and
 * wires the tap. The listener is read when a row is bound, so rows bound before setOnClickListener
 * keep a null listener until they are bound again.
 */
package com.pridenix.echodot.feature.command.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridenix.echodot.R
import com.pridenix.echodot.feature.command.model.Category

import java.util.ArrayList

class CategoryAdapter(private val items: ArrayList<Category>, val context: Context) : RecyclerView.Adapter<CategoryAdapter.CategoryHolder>() {
    /**
     * Starts as null, and taps are ignored until a listener is set and the row is rebound.
     */
    private var mListener: ClickItemCategoryListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_categories, parent, false)

        return CategoryHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        val o = items[position]
        // The index is captured at bind time, so the listener receives the position the row had
        // when it was last bound.
        holder.bindData(o, mListener, position)
    }

    fun setOnClickListener(pListener: ClickItemCategoryListener) {
        this.mListener = pListener
    }

    interface ClickItemCategoryListener {
        fun onClick(position: Int)
    }

    class CategoryHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(data: Category, listener: ClickItemCategoryListener?, position: Int) {
            itemView.findViewById<TextView>(R.id.tvCategory)?.let {
                it.text = data.name
            }

            itemView.findViewById<LinearLayout>(R.id.llCategory)?.let {
                // The whole row area is the tap target, not only the text.
                it.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(p0: View?) {
                        listener?.onClick(position)
                    }

                })
            }
        }

    }
}
