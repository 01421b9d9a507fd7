/*
 * Binds each ClubPackage to an item_hytc row, showing its title and content. The price label is
 * picked by the row's adapter position, not taken from the item.
 */
package com.valvaren.leader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.model.bean.ClubPackage
import com.valvaren.leader.qking.R

class HytcAdapter : BaseQuickAdapter<ClubPackage, BaseViewHolder>(R.layout.item_hytc){

    init {
        addChildClickViewIds(
            R.id.item_hytc_phone,
            R.id.item_hytc_detail,
            R.id.item_hytc_recommend
        )
    }

    override fun convert(helper: BaseViewHolder, item: ClubPackage) {
        helper.setText(R.id.item_hytc_name, item.title)
        // Collapses each doubled CRLF into a single one, which removes blank lines. A null content
        // passes through as null.
        helper.setText(R.id.item_hytc_brief,item.content?.replace("\r\n\r\n","\r\n"))
        // Positions 0, 1 and 2 each get their own label, and positions 3 and above share the last
        // one.
        if (helper.adapterPosition == 0){
            helper.setText(R.id.item_hytc_year, "988元/年")
        }else if (helper.adapterPosition == 1){
            helper.setText(R.id.item_hytc_year, "5万元起")
        }else if (helper.adapterPosition == 2){
            helper.setText(R.id.item_hytc_year, "3888～5888元/年")
        }else {
            helper.setText(R.id.item_hytc_year, "1万～10万元/年")
        }

    }

}
