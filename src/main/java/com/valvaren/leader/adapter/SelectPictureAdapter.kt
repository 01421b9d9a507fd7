/*
 * Shows a list of text options for a picture popup, each with a divider below it except at layout
 * position 3. setCheckPosition stores a position and then rebinds every row.
 */
package com.valvaren.leader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.qking.R

class SelectPictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pop_select_picture, null) {

    private var mCheckPosition: Int = 0

    fun setCheckPosition(position: Int) {
        mCheckPosition = position
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.setText(R.id.item_pop_visible_range_text, item)
        // The center view is hidden and the text colour reset on every bind, so all rows look the
        // same.
        helper.setGone(R.id.center_view, true)
        helper.setTextColor(R.id.item_pop_visible_range_text, context.resources.getColor(R.color.c3))
        // setVisible(false) leaves the divider invisible but still taking space; every other row
        // shows it.
        if (helper.layoutPosition == 3) {
            helper.setVisible(R.id.item_line, false)
        } else {
            helper.setVisible(R.id.item_line, true)
        }
    }
}
