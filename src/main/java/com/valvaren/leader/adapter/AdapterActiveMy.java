/*
 * Binds Active entries to rows showing title, author, domain with rank, intro, score and remark
 * counts, and a head image. The Context passed in must be a BaseActivity, and its mHandler gets
 * message 1006 when the last row is bound. A strip, mActiveLayout, shows either one "+score" entry
 * for type 1 entries with a positive favorite score or up to five remark bubbles for type 2
 * entries. Both modes reuse the same child views, so each branch resets the styling the other
 * branch may have left on a recycled row.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.activity.BaseActivity;
import com.valvaren.leader.obj.Active;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;

//我的文章
public class AdapterActiveMy extends BaseAdapter {
    /** 列表元素. */
    public MyList<Active> mActives = new MyList<Active>() ;
    /** 领域ID. */
    public long mDomainID ;

    private LayoutInflater mInflater ;
    /**
     * Set by casting the constructor's Context, so any Context that is not a BaseActivity throws
     * ClassCastException here.
     */
    private BaseActivity mAct ;

    public AdapterActiveMy(Context context) {
        mAct = (BaseActivity)context ;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // mActives starts non-null but is public and can be replaced with null, which this check
        // turns into an empty list.
        if(mActives == null) return 0 ;
        return mActives.size() ;
    }

    @Override
    public Object getItem(int arg0) {
        // No item or id is exposed, so callers read mActives directly.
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
            convertView = mInflater.inflate(R.layout.item_active_my, null);
            holder = new ViewHolder() ;
            holder.mIndex = (TextView)convertView.findViewById(R.id.item_active_my_index) ;
            holder.mTitle = (TextView)convertView.findViewById(R.id.item_active_my_title) ;
            holder.mAuthor = (TextView)convertView.findViewById(R.id.item_active_my_author) ;
            holder.mDomain = (TextView)convertView.findViewById(R.id.item_active_my_domain) ;
            holder.mIntro = (TextView)convertView.findViewById(R.id.item_active_my_intro) ;
            holder.mScore = (TextView)convertView.findViewById(R.id.item_active_my_score) ;
            holder.mRemark = (TextView)convertView.findViewById(R.id.item_active_my_remark) ;
            holder.mActiveLayout = (LinearLayout) convertView.findViewById(R.id.item_active_my_active_layout) ;

            // Kept as plain Views because only their visibility and background are changed.
            holder.mHead = convertView.findViewById(R.id.item_active_my_head) ;
            holder.mRemarkSign = convertView.findViewById(R.id.item_active_my_remark_sign) ;
            holder.mScoreSign = convertView.findViewById(R.id.item_active_my_score_sign) ;

            convertView.setTag(holder);
        }
        else holder = (ViewHolder)convertView.getTag();

        Active active = mActives.get(position) ;
        // A null entry leaves the recycled row showing its previous data.
        if(active == null) return convertView ;

        //显示可见
        if(convertView.getVisibility() == View.INVISIBLE) convertView.setVisibility(View.VISIBLE);

        // The index is always hidden here, and INVISIBLE keeps the space it takes in the layout.
        holder.mIndex.setVisibility(View.INVISIBLE);
        holder.mAuthor.setText(active.mAuthorNick);
        holder.mTitle.setText(active.mArtTitle);
        // The rank is appended without a suffix. For example, a domain of "Tech" with mAuthorNo 3
        // gives "Tech·第3".
        holder.mDomain.setText(active.mArtDomain+"·第"+active.mAuthorNo);
        holder.mIntro.setText(active.mArtIntro);

        //填充分数
        if(active.mScore>0) {
            holder.mScore.setVisibility(View.VISIBLE);
            holder.mScoreSign.setVisibility(View.VISIBLE);
            holder.mScore.setText(active.getScore());
        }
        else {
            // INVISIBLE rather than GONE keeps the neighbouring views in the same place whether or
            // not a score is shown.
            holder.mScore.setVisibility(View.INVISIBLE);
            holder.mScoreSign.setVisibility(View.INVISIBLE);
        }

        //填充评论
        if(active.mRemark>0) {
            holder.mRemark.setVisibility(View.VISIBLE);
            holder.mRemarkSign.setVisibility(View.VISIBLE);
            // The int is concatenated into a String because setText(int) would treat it as a
            // resource id.
            holder.mRemark.setText(""+active.mRemark);
        }
        else {
            holder.mRemark.setVisibility(View.INVISIBLE);
            holder.mRemarkSign.setVisibility(View.INVISIBLE);
        }

        //填充图片
        Drawable d = DownFile.getImg(1, active.mAuthorIcon) ;
        if(d==null) holder.mHead.setBackgroundResource(R.drawable.default_head);
        else holder.mHead.setBackgroundDrawable(d);

        // This mode uses child 0 of the strip, which must already exist in the inflated row, or
        // getChildAt returns null and the findViewById call throws.
        if(active.mType==1 && active.mFavoriteScore>0){
            holder.mActiveLayout.setVisibility(View.VISIBLE);
            TextView tvActive = (TextView) holder.mActiveLayout.getChildAt(0).findViewById(R.id.item_active_my_active);
            View activeSign = holder.mActiveLayout.getChildAt(0).findViewById(R.id.item_active_my_active_sign) ;
            tvActive.setVisibility(View.VISIBLE);
            activeSign.setVisibility(View.VISIBLE);
            // The sign icon, background, padding and color are reset because child 0 may still
            // carry remark-bubble styling from an earlier type-2 binding of this row.
            activeSign.setBackgroundResource(R.drawable.sign12);
            tvActive.setText("+"+active.mFavoriteScore);
            tvActive.setBackgroundDrawable(null);
            tvActive.setPadding(0,0,0,0);
            tvActive.setTextColor(0xff999999);

            // Only the first child is used in this mode, so any remark children inflated earlier
            // are hidden.
            for (int i = 1; i < holder.mActiveLayout.getChildCount() ; i++) {
                holder.mActiveLayout.getChildAt(i).setVisibility(View.GONE);
            }
        }else if(active.mType==2 && active.mRemarks!=null && active.mRemarks.length>0){
            holder.mActiveLayout.setVisibility(View.VISIBLE);
            // Caps the strip at five remarks and appends a new item_active_my_active child
            // whenever index i has no child yet.
            for (int i = 0; i < active.mRemarks.length && i < 5; i++) {
                if(i<holder.mActiveLayout.getChildCount())
                    holder.mActiveLayout.getChildAt(i).setVisibility(View.VISIBLE);
                else  mInflater.inflate(R.layout.item_active_my_active, holder.mActiveLayout);
                TextView tvActive = (TextView) holder.mActiveLayout.getChildAt(i).findViewById(R.id.item_active_my_active);
                View activeSign = holder.mActiveLayout.getChildAt(i).findViewById(R.id.item_active_my_active_sign) ;
                // Remark bubbles show no sign icon, and the type-1 branch makes the sign visible
                // again.
                activeSign.setVisibility(View.GONE);

                tvActive.setText(active.mRemarks[i].mComment);
                tvActive.setBackgroundResource(R.drawable.well_remark_bg);
                tvActive.setTextColor(0xff383838);
            }
            // Hides strip children left over from a binding with more remarks.
            if(holder.mActiveLayout.getChildCount() > active.mRemarks.length)
                for (int i = active.mRemarks.length; i < holder.mActiveLayout.getChildCount() ; i++)
                    holder.mActiveLayout.getChildAt(i).setVisibility(View.GONE);
        }else{
            holder.mActiveLayout.setVisibility(View.GONE);
        }

        //下载下一页
        if(position >= mActives.size()-1 && mAct.mHandler!=null)
            mAct.mHandler.sendEmptyMessage(1006);

        // Message 1006 is sent only when the host activity has a handler, so a null mHandler is
        // skipped here.
        return convertView;
    }

    private class ViewHolder{
        public TextView mIndex ;
        public TextView mTitle ;
        public TextView mAuthor ;
        public TextView mDomain ;
        public TextView mIntro ;
        public TextView mScore ;
        public TextView mRemark ;
        public LinearLayout mActiveLayout;

        public View mHead ;
        public View mRemarkSign ;
        public View mScoreSign ;
    }
}
