/*
 * Binds a list of Active entries to list rows, keeping each row's child views in a ViewHolder
 * stored as the row's tag so recycled rows skip the lookups. changeSkin reads skin colors, text
 * sizes and drawables into fields, and getView applies them only once the head-box drawable has
 * loaded, so skinned styling appears only after changeSkin has run. Each row shows author, type,
 * date, title, intro and head image, plus up to five remark lines for type 2 entries. Binding the
 * last row sends message 1006 to the supplied Handler, and this happens every time that row is
 * rebound.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.obj.Active;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.Util;

//好友动态适配器
public class AdapterActive extends BaseAdapter {
    /** 数据列表. */
    public MyList<Active> mActives ;
    public long mDomainID ;
    /**
     * getView sends 1006 through this without a null check, so a null handler throws as soon as
     * the last row is bound.
     */
    public Handler mHandler ;

    /**
     * Also serves as the Context source in changeSkin, so no separate Context field is kept.
     */
    private LayoutInflater mInflater ;
    /**
     * Null until changeSkin loads it, and getView treats null here as "no skin", leaving row
     * colors and sizes as inflated.
     */
    private Drawable mHeadBox ;
    /**
     * Gates remark styling in the same way that mHeadBox gates the main row styling.
     */
    private Drawable mCommentI ;
    /**
     * Text sizes go to TextView.setTextSize(float), which reads them as scaled pixels.
     */
    private float mTitleS ;
    private float mBriefS ;
    private float mCommentS ;
    private int mAuthNameC ;
    private int mTypeC ;
    private int mDateC ;
    private int mTitleC ;
    private int mBriefC ;
    private int mCommentC ;

    public AdapterActive(Context context, Handler mHandler) {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mHandler = mHandler ;
    }

    //换肤
    public void changeSkin(){
        mHeadBox = Util.getSkinImg(mInflater.getContext(), "friendWall", "headBox", 0) ;
        mAuthNameC = Util.getSkinColor("friendWall", "txt_authName", 0);
        mTypeC = Util.getSkinColor("friendWall", "txt_type", 0);
        mDateC = Util.getSkinColor("friendWall", "txt_date", 0);

        mTitleC = Util.getSkinColor("mainList", "txt_title", 0);
        mTitleS = Util.getSkinSize("mainList", "txt_title", 1);
        mBriefC = Util.getSkinColor("mainList", "txt_brief", 0);
        mBriefS = Util.getSkinSize("mainList", "txt_brief", 1);

        mCommentI = Util.getSkinImg(mInflater.getContext(), "friendWall", "comment", 0) ;
        mCommentC = Util.getSkinColor("friendWall", "comment", 1);
        mCommentS = Util.getSkinSize("friendWall", "comment", 2);
    }

    @Override
    public int getCount() {
        // A list that was never assigned reads as an empty list instead of throwing.
        if(mActives == null) return 0 ;
        return mActives.size() ;
    }

    @Override
    public Object getItem(int arg0) {
        // getItem and getItemId carry no data for any position, so callers must read mActives
        // directly.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    //列表元素视图
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;

        //不存在则新建
        if (convertView == null) {
            // Inflating with a null parent drops the layout params of the row's root.
            convertView = mInflater.inflate(R.layout.item_active, null);
            holder = new ViewHolder() ;
            holder.mAuthor = (TextView)convertView.findViewById(R.id.item_active_author) ;
            holder.mType = (TextView)convertView.findViewById(R.id.item_active_type) ;
            holder.mDate = (TextView)convertView.findViewById(R.id.item_active_date) ;
            holder.mTitle = (TextView)convertView.findViewById(R.id.item_active_title) ;
            holder.mIntro = (TextView)convertView.findViewById(R.id.item_active_intro) ;
            holder.mRemark = (LinearLayout)convertView.findViewById(R.id.item_active_remark_layout) ;
            holder.mHead = (ImageView)convertView.findViewById(R.id.item_active_head) ;
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        //填充皮肤
        if(mHeadBox != null){
            // Styling runs only when a skin is loaded, so a recycled row keeps whatever styling it
            // had before.
            holder.mHead.setImageDrawable(mHeadBox);
            holder.mAuthor.setTextColor(mAuthNameC);
            holder.mType.setTextColor(mTypeC);
            holder.mDate.setTextColor(mDateC);
            holder.mTitle.setTextColor(mTitleC);
            holder.mTitle.setTextSize(mTitleS);
            holder.mIntro.setTextColor(mBriefC);
            holder.mIntro.setTextSize(mBriefS);
        }

        Active active = mActives.get(position) ;
        // A null entry returns the row unchanged, still showing the data of whatever entry it
        // showed last.
        if(active == null) return convertView ;

        //显示可见
        if(convertView.getVisibility() == View.INVISIBLE) convertView.setVisibility(View.VISIBLE);

        holder.mAuthor.setText(active.mFriendNick);
        holder.mType.setText(active.getTypeStr());
        holder.mDate.setText(Util.getDate(active.mDate));
        holder.mTitle.setText(active.mArtTitle);
        holder.mIntro.setText(active.mArtIntro);
        // Remarks show only for type 2 entries with at least one remark; every other case hides
        // the whole remark container.
        if(active.mType == 2 && active.mRemarks!=null && active.mRemarks.length>0){
            holder.mRemark.setVisibility(View.VISIBLE);
            // Shows at most five remarks, reusing existing children and appending new ones.
            // Example: a row that last showed five remarks and now gets three reuses children 0 to
            // 2, and the loop below hides 3 and 4.
            for (int i = 0; i < active.mRemarks.length && i < 5; i++) {
                if(i<holder.mRemark.getChildCount()) holder.mRemark.getChildAt(i).setVisibility(View.VISIBLE);
                else  mInflater.inflate(R.layout.item_active_remark, holder.mRemark);
                // Children are made in index order, so after the inflate above the new child sits
                // at index i.
                TextView tv = (TextView)holder.mRemark.getChildAt(i) ;
                tv.setText(active.mRemarks[i].mComment);
                if(mCommentI != null){
                    tv.setBackgroundDrawable(mCommentI);
                    tv.setTextColor(mCommentC);
                    tv.setTextSize(mCommentS);
                }
            }
            // Hides children left over from a longer earlier binding. With seven remarks only five
            // children exist, 5 > 7 fails, and nothing is hidden.
            if(holder.mRemark.getChildCount() > active.mRemarks.length)
                for (int i = active.mRemarks.length; i < holder.mRemark.getChildCount() ; i++)
                    holder.mRemark.getChildAt(i).setVisibility(View.GONE);
        }
        else holder.mRemark.setVisibility(View.GONE);

        //填充图片
        Drawable d = DownFile.getImg(1, active.mFriendHead) ;
        // The avatar is set as the background, so the skin head box set with setImageDrawable
        // draws over it.
        if(d==null) holder.mHead.setBackgroundResource(R.drawable.default_head);
        else holder.mHead.setBackgroundDrawable(d);

        //下载下一页
        if(position >= mActives.size()-1)
            mHandler.sendEmptyMessage(1006);

        return convertView;
    }

    /**
     * Holds each row's child views so recycled rows can be rebound without findViewById.
     */
    private class ViewHolder{
        public TextView mAuthor ;
        public TextView mType ;
        public TextView mDate ;
        public TextView mTitle ;
        public TextView mIntro ;
        public LinearLayout mRemark ;
        public ImageView mHead ;
    }
}
