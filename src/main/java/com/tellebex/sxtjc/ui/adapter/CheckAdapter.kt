/*
 * RecyclerView adapter for the self-check grid of PublicBean items. setList swaps the whole list
 * and rebinds all rows; each bind sets image, name and dimming from isSelected and attaches a
 * click that reports the adapter, the view and the holder's current position to the listener given
 * to setOnItemClickListener.
 */
package com.tellebex.sxtjc.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tellebex.sxtjc.R
import com.tellebex.sxtjc.bean.PublicBean
import kotlinx.android.synthetic.main.item_check.view.*

class CheckAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var list: List<PublicBean> = emptyList()
    // Null until set; clicks before then are ignored.
    private var listener: ((CheckAdapter, View, Int) -> Unit)? = null

    fun setList(list: List<PublicBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (CheckAdapter, View, Int) -> Unit) {
        this.listener = listener
    }

    override fun getItemCount() = list.size

    // No holder fields are needed, since binding finds views through itemView.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_check, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = list[position]
        val cell = holder.itemView
        cell.itemImg.setImageResource(bean.img)
        // 已查的项变淡，名称后加“（已查）”
        cell.alpha = if (bean.isSelected) 1f else 0.4f
        cell.itemName.text = if (bean.isSelected) bean.content else "${bean.content}（已查）"
        // adapterPosition is read at click time so the index stays right if rows move; it is
        // NO_POSITION while an update is pending.
        cell.setOnClickListener { listener?.invoke(this, it, holder.adapterPosition) }
    }
}
