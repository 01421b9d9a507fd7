/*
 * Binds AuthorBean items to the same item_author row as AuthorAdapter, with the same skin fields
 * and changeSkin, and adds LoadMoreModule so the list can page in more authors. convert sets the
 * head box drawable, loads the round avatar through GlideUtils, and writes nickname, position,
 * intro, rank and contribution. Unlike AuthorAdapter, it passes rank through toString as well.
 */
package com.valvaren.leader.adapter

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valvaren.leader.model.bean.AuthorBean
import com.valvaren.leader.qking.R
import com.valvaren.leader.utils.GlideUtils
import com.valvaren.leader.utils.Util

class AuthorItemAdapter() : BaseQuickAdapter<AuthorBean, BaseViewHolder>(R.layout.item_author), LoadMoreModule {

    /**
     * Stays null until changeSkin is called, so setImageDrawable clears the head view for rows
     * bound before that.
     */
    private var mHeadBox: Drawable? = null
    private var mIndexC = 0
    private var mIndexS = 0f
    private var mTitleC = 0
    private var mTitleS = 0f
    private var mIntroC = 0
    private var mIntroS = 0f
    private var mNumC = 0
    private var mNumS = 0f
    private var mNumSign1: Drawable? = null
    private var mNumSign2: Drawable? = null
    private var mBtnFollow1: Drawable? = null
    private var mBtnFollow2: Drawable? = null
    /**
     * Defaults hold until changeSkin assigns the skin colors.
     */
    private var mBtnFollowColor1 = -0xa83901
    private var mBtnFollowColor2 = -0x333334
    private var mBtnFriend1: Drawable? = null
    private var mBtnFriend2: Drawable? = null
    private var mBtnFriendColor1 = -0x6472
    private var mBtnFriendColor2 = -0x333334

    /**
     * Reads every value from the "mainList" skin section, passing the last argument to Util as an
     * index within each key. Only rows bound after this call see the new head box, because convert
     * reads mHeadBox at bind time.
     */
    fun changeSkin() {
        mHeadBox = Util.getSkinImg(context, "mainList", "headBox", 1)
        mIndexC = Util.getSkinColor("mainList", "txt_sortAuth", 0)
        mIndexS = Util.getSkinSize("mainList", "txt_sortAuth", 1)
        mTitleC = Util.getSkinColor("mainList", "txt_title", 0)
        mTitleS = Util.getSkinSize("mainList", "txt_title", 1)
        mIntroC = Util.getSkinColor("mainList", "txt_brief", 0)
        mIntroS = Util.getSkinSize("mainList", "txt_brief", 1)
        mNumC = Util.getSkinColor("mainList", "txt_num", 0)
        mNumS = Util.getSkinSize("mainList", "txt_num", 1)
        mNumSign1 = Util.getSkinImg(context, "mainList", "num_sign", 2)
        mNumSign2 = Util.getSkinImg(context, "mainList", "num_sign", 3)
        mBtnFollow1 = Util.getSkinImg(context, "mainList", "btn_follow", 0)
        mBtnFollow2 = Util.getSkinImg(context, "mainList", "btn_follow", 1)
        mBtnFollowColor1 = Util.getSkinColor("mainList", "btn_follow", 2)
        mBtnFollowColor2 = Util.getSkinColor("mainList", "btn_follow", 3)
        mBtnFriend1 = Util.getSkinImg(context, "mainList", "btn_friend", 0)
        mBtnFriend2 = Util.getSkinImg(context, "mainList", "btn_friend", 1)
        mBtnFriendColor1 = Util.getSkinColor("mainList", "btn_friend", 2)
        mBtnFriendColor2 = Util.getSkinColor("mainList", "btn_friend", 3)
    }

    override fun convert(holder: BaseViewHolder, item: AuthorBean) {
        var headView = holder.getView<ImageView>(R.id.item_author_head)
        // headView gets the head box drawable first. The same view is then handed to
        // GlideUtils.setCircleImage with a fixed host prefix in front of item.icon and
        // R.drawable.icon for both fallback images.
        if (headView != null) {
            headView.setImageDrawable(mHeadBox)
        }
        GlideUtils.setCircleImage(context, "http://203.0.113.10" + item.icon,R.drawable.icon, R.drawable.icon, headView)
        holder.setText(R.id.item_author_name,item.nickname)
        // contributionNo, rank and contribution are converted to strings first, because setText with an
        // Int is read as a resource id.
        holder.setText(R.id.item_author_index,item.contributionNo.toString())
        holder.setText(R.id.item_author_intro,item.introduction)
        holder.setText(R.id.item_author_lv,item.rank.toString())
        holder.setText(R.id.item_author_offer,item.contribution.toString())
    }
}
