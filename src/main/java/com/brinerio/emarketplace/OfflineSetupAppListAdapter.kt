/*
 * Shows each application's name in a one-line platform row and reports row taps to the listener it
 * was given. CreatorDashboardFragment reuses it for its own list. items can be swapped after
 * creation.
 */
package com.brinerio.emarketplace

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.creator.framework.model.ZCApplication

class OfflineSetupAppListAdapter(
    private val context: Context,
    private var items: List<ZCApplication>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<OfflineSetupAppListAdapter.AppViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(zcApplication: ZCApplication)
    }

    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameTextView: TextView = view.findViewById<TextView>(android.R.id.text1)!!
    }

    /**
     * Replaces the list without notifying the view. Callers must notify afterwards, as
     * showApplications does with notifyDataSetChanged.
     */
    fun setItems(items: List<ZCApplication>) {
        this.items = items
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val zcApplication = items[position]
        holder.nameTextView.text = zcApplication.appName
        // The listener is set again on every bind, so a recycled row reports the application now
        // at its position.
        holder.itemView.setOnClickListener { onItemClickListener.onItemClick(zcApplication) }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
