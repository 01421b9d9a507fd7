/*
 * Binds NewClubData entries into rows of titles with formatted times and styles each row by
 * readStatus. Status 1 gives grey, non-bold text, status 2 shows the icon with bold red text, and
 * status 3 or any other value gives a dark grey title over a grey time. Because rows are recycled,
 * every branch sets the boldness and both colours.
 */
package com.valvaren.leader.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.NewClubData
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.TimeUtil

class ClubMediaAdapter : BaseQuickAdapter<NewClubData, BaseViewHolder>(R.layout.item_club_midia), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: NewClubData) {
        helper.setText(R.id.club_media_name,item.title)
        helper.setText(R.id.club_media_time, TimeUtil.getFormatTime(item.time))
        // The icon is hidden up front so a row reused from a status-2 item does not keep it, and
        // only the status-2 branch shows it again.
        helper.setVisible(R.id.club_media_icon,false)
        if (item.readStatus==1){
            val view = helper.getView<TextView>(R.id.club_media_name)
            view?.paint?.isFakeBoldText=false
            helper.setTextColor(R.id.club_media_name, Color.parseColor("#959595"))
            helper.setTextColor(R.id.club_media_time, Color.parseColor("#959595"))
        }else if (item.readStatus==2){
            helper.setVisible(R.id.club_media_icon,true)
            val view = helper.getView<TextView>(R.id.club_media_name)
            view?.paint?.isFakeBoldText=true
            helper.setTextColor(R.id.club_media_name, Color.parseColor("#ec3d3d"))
            helper.setTextColor(R.id.club_media_time, Color.parseColor("#ec3d3d"))
        }else if (item.readStatus==3){
            val view = helper.getView<TextView>(R.id.club_media_name)
            view?.paint?.isFakeBoldText=false
            helper.setTextColor(R.id.club_media_name, Color.parseColor("#5b5f67"))
            helper.setTextColor(R.id.club_media_time, Color.parseColor("#959595"))
        }else{
            val view = helper.getView<TextView>(R.id.club_media_name)
            view?.paint?.isFakeBoldText=false
            helper.setTextColor(R.id.club_media_name, Color.parseColor("#5b5f67"))
            helper.setTextColor(R.id.club_media_time, Color.parseColor("#959595"))
        }
    }
}
