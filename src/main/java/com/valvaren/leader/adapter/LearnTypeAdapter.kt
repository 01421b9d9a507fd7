/*
 * An Article adapter on item_learn_type whose convert binds nothing, so each row shows the layout
 * exactly as inflated.
 */
package com.valvaren.leader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.Article
import com.valvaren.leader.qking.R

class LearnTypeAdapter : BaseQuickAdapter<Article, BaseViewHolder>(R.layout.item_learn_type) {

    override fun convert(helper: BaseViewHolder, item: Article) {
    }
}
