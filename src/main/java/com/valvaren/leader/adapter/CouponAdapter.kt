package com.valvaren.leader.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.obj.KkCouponMessage
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.UserTool
import com.valvaren.leader.utils.Util

import java.io.File

class CouponAdapter : BaseQuickAdapter<KkCouponMessage, BaseViewHolder>(R.layout.recycler_item_coupon) {
    init {
        addChildClickViewIds(R.id.coupon_use_reg)
    }

    override fun convert(helper: BaseViewHolder, item: KkCouponMessage) {
        helper.setText(R.id.coupon_facevalue,item.faceValue.toString())
        helper.setText(R.id.coupon_name,item.name)
       // The image downloaded for this user and this item's image, if one exists, takes priority
       // over item.image. The directory is scanned again on each bind.
       val file = File(Util.PATH_BASE + "/12/")
        var couponImageUrl:File?=null
        // listFiles() is null when the directory does not exist
        for (ff in file.listFiles() ?: emptyArray()) {
            if (ff.name == "coupon" + UserTool.mUser.mId + item.image?.takeLast(4)) {
                couponImageUrl = ff
                break
            }
        }

        if (couponImageUrl!=null){
            GlideUtils.setRectImage(context,"file://"+file.absolutePath+"/"+couponImageUrl.name,R.drawable.default_note_pic,R.drawable.default_note_pic,
                helper.getView(R.id.coupon_bg))
        }else {
            GlideUtils.setRectImage(context,"http://203.0.113.10"+item.image,R.drawable.default_note_pic,R.drawable.default_note_pic,
                helper.getView(R.id.coupon_bg))
        }
    }
}
