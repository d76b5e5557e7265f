/*
 * Lists contact names and shows a section header above a row only when that row is the first of
 * its section, as reported by ContactScrollerAdapter.fromItemIndex.
 */
package com.sytenia.kehouxing.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sytenia.kehouxing.R
import com.sytenia.kehouxing.model.ContactData

class ContactAdapter(val mContactScrollerAdapter:ContactScrollerAdapter) : BaseQuickAdapter<ContactData, BaseViewHolder>(R.layout.item_contact_detail, listOf()) {
    override fun convert(holder: BaseViewHolder, item: ContactData) {
        holder.getView<TextView>(R.id.tv_item_contact_detail_name).text = item.name
        // fromItemIndex maps the row position to its section. If a section starts at index 5, row
        // 5 shows the title and row 6 gets an empty header. The empty text clears headers left
        // over on recycled views.
        val s = mContactScrollerAdapter.fromItemIndex(holder.adapterPosition)
        if(s.index == holder.adapterPosition){
            holder.getView<TextView>(R.id.tv_item_contact_detail_header).text = s.title
        }else{
            holder.getView<TextView>(R.id.tv_item_contact_detail_header).text = ""
        }
    }

}
