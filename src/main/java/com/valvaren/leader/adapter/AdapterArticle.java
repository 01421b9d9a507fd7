/*
 * Binds Article entries to rows of a ZListView, with the per-row work done in a public static
 * ViewHolder whose getViews and putData can be used without an adapter instance. putData greys out
 * rows already read, marks the row whose id equals the static mCurListenId, parses title, intro
 * and author as HTML when a search key is set, and builds the domain and rank label. It shows
 * score, remark and price only when they are positive and chooses between one left image and a
 * three-image strip. While ViewDomain.mIsListScroll is true, images come only from the DownFile
 * cache, and otherwise from DownFile.getImg.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvaren.leader.activity.BaseActivity;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ViewDomain;
import com.valvaren.leader.views.ZListView;

//文章列表适配器
public class AdapterArticle extends ZListView.ZListAdapter {
    /** 列表元素. */
    public MyList<Article> mArticles ;
    /** 领域ID. */
    public long mDomainID ;
    /** 是否显示序号. */
    public boolean mShowIndex = true ;
    /** 高亮关键字. */
    public String mSearchKey ;
    /** 当前播放ID. */
    public static long mCurListenId = -1 ;

    /**
     * Used for color resources in putData and, when it is a BaseActivity, for its handler.
     */
    private Context mContext ;
    private LayoutInflater mInflater ;

    public AdapterArticle(Context context) {
        mContext = context ;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if(mArticles == null) return 0 ;
        return mArticles.size() ;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    //删除指定位置的数据
    @Override
    public void delDataAt(int begin) {
        // If remove throws, for example on a null list, the mTotal decrement is skipped and the
        // exception is dropped without notice.
        try {
            mArticles.remove(begin) ;
            mArticles.mTotal-- ;
        } catch (Exception e) {}
    }

    //列表元素视图
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_article, null);
            holder = new ViewHolder() ;
            holder.getViews(convertView);
            // mShowIndex is read only when a row is created, so changing it later affects only
            // newly inflated rows.
            if(!mShowIndex) holder.mIndex.setVisibility(View.GONE);
        }
        else holder = (ViewHolder)convertView.getTag();

        Article article = mArticles.get(position) ;
        // A null entry leaves the recycled row's old contents in place.
        if(article == null) return convertView ;

        holder.putData(mContext, position, mSearchKey, mDomainID, article);

        //下载下一页
        if(mContext instanceof BaseActivity){
            // Any other Context type is skipped, so no 1006 message is sent and a plain Context is
            // allowed.
            BaseActivity act = (BaseActivity)mContext ;
            if(position >= mArticles.size()-1 && act.mHandler!=null)
                act.mHandler.sendEmptyMessage(1006);
        }

        return convertView;
    }

    //换肤
    public void changeSkin(){}

    //封装视图控件
    public static class ViewHolder{
        /** 视图控件. */
        public TextView mIndex ;
        public TextView mTitle ;
        public TextView mAuthor ;
        public TextView mDomain ;
        public TextView mIntro ;
        public TextView mScore ;
        public TextView mRemark ;
        public TextView mPrice ;
        public ImageView mHead ;
        public View mRemarkSign ;
        public View mScoreSign ;
        public View mPriceSign ;
        public View mImgLayout ;
        public View mImgLeft ;
        public View mRoot ;
        /**
         * Three fixed slots, and the length also sets the threshold in putData between the strip
         * and the single left image.
         */
        public View[] mImgs = new View[3] ;

        /**
         * Must run before putData because it fills every field. It also stores the holder as
         * root's tag, which getView reads back for recycled rows.
         */
        public void getViews(View root){
            mRoot = root ;
            mIndex = (TextView)root.findViewById(R.id.item_article_index) ;
            mTitle = (TextView)root.findViewById(R.id.item_article_title) ;
            mAuthor = (TextView)root.findViewById(R.id.item_article_author) ;
            mDomain = (TextView)root.findViewById(R.id.item_article_domain) ;
            mIntro = (TextView)root.findViewById(R.id.item_article_intro) ;
            mScore = (TextView)root.findViewById(R.id.item_article_score) ;
            mRemark = (TextView)root.findViewById(R.id.item_article_remark) ;
            mPrice = (TextView)root.findViewById(R.id.item_article_price) ;
            mHead = (ImageView)root.findViewById(R.id.item_article_head) ;
            mRemarkSign = root.findViewById(R.id.item_article_remark_sign) ;
            mScoreSign = root.findViewById(R.id.item_article_score_sign) ;
            mPriceSign = root.findViewById(R.id.item_article_price_sign) ;

            mImgLayout = root.findViewById(R.id.item_article_img_layout) ;
            mImgLeft = root.findViewById(R.id.item_article_img_left) ;
            mImgs[0] = root.findViewById(R.id.item_article_img_1) ;
            mImgs[1] = root.findViewById(R.id.item_article_img_2) ;
            mImgs[2] = root.findViewById(R.id.item_article_img_3) ;
            Util.setRealSize(mImgLayout, 66.0f);
            root.setTag(this);
        }

        public void putData(Context context, int position, String searchKey, long domainID, Article article){
            // Both branches set all three colors, so a recycled row never keeps the read or unread
            // colors of its previous entry.
            if(article.mHasRead){
                mTitle.setTextColor(0xff959595);
                mAuthor.setTextColor(0xff959595);
                mDomain.setTextColor(0xff959595);
            }else{
                mTitle.setTextColor(context.getResources().getColor(R.color.base_title_color));
                mAuthor.setTextColor(context.getResources().getColor(R.color.item_article_author_color));
                mDomain.setTextColor(context.getResources().getColor(R.color.item_article_author_color));
            }
            // mCurListenId is static and shared across all adapters, so a row shows the blue
            // background only after it is rebound following a change to that id.
            if(mCurListenId == article.mId) mRoot.setBackgroundResource(R.drawable.list_item_bg_blue);
            else mRoot.setBackgroundResource(R.drawable.list_item_bg);

            //填充标题、简介、作者
            mIndex.setText(""+(position+1));
            // Only whether searchKey is null is checked; its text is not used here.
            if(searchKey==null){
                mTitle.setText(article.mTitle) ;
                mIntro.setText(article.mIntro) ;
                mAuthor.setText(article.mAuthorNick);
            }else{
                mTitle.setText(Html.fromHtml(article.mTitle)) ;
                mIntro.setText(Html.fromHtml(article.mIntro)) ;
                mAuthor.setText(Html.fromHtml(article.mAuthorNick));
            }

            //填充领域、名次
            String domain ;
            // Example: mAuthorNo 0 gives mDomain alone. With mAuthorNo 2 and domainID 0 it gives
            // "Tech·第2名", and with a non-zero domainID it gives "第2名".
            if(article.mAuthorNo == 0) domain = article.mDomain ;
            else if(domainID == 0)  domain = article.mDomain+"·第"+article.mAuthorNo+"名" ;
            else domain = "第"+article.mAuthorNo+"名" ;
            mDomain.setText(Html.fromHtml(domain));

            //填充分数
            if(article.mScore>0) {
                mScore.setVisibility(View.VISIBLE);
                mScoreSign.setVisibility(View.VISIBLE);
                mScore.setText(article.getScore());
            }
            else {
                // GONE collapses the space, unlike the INVISIBLE used in the other adapters.
                mScore.setVisibility(View.GONE);
                mScoreSign.setVisibility(View.GONE);
            }

            //填充评论
            if(article.mRemark>0) {
                mRemark.setVisibility(View.VISIBLE);
                mRemarkSign.setVisibility(View.VISIBLE);
                mRemark.setText(""+article.mRemark);
            }
            else {
                mRemark.setVisibility(View.GONE);
                mRemarkSign.setVisibility(View.GONE);
            }

            //填充价格
            if(article.mPrice>0) {
                mPrice.setVisibility(View.VISIBLE);
                mPriceSign.setVisibility(View.VISIBLE);
                mPrice.setText(""+article.mPrice);
            }
            else {
                mPrice.setVisibility(View.GONE);
                mPriceSign.setVisibility(View.GONE);
            }

            //填充作者头像
            if(ViewDomain.mIsListScroll){//滑动时只读cache
                // While the list scrolls, only cached heads are shown, and an uncached head falls
                // back to the default image.
                Drawable d = DownFile.getImgFromCache(1, article.mAuthorIcon) ;
                if(d==null) mHead.setBackgroundResource(R.mipmap.pager_default_head);
                else mHead.setBackgroundDrawable(d);
            }else {//停止滑动时读取文件
                Drawable d = DownFile.getImg(1, article.mAuthorIcon) ;
                if(d==null) mHead.setBackgroundResource(R.mipmap.pager_default_head);
                else mHead.setBackgroundDrawable(d);
            }

            // Both image areas are hidden and all four images cleared first, so a recycled row
            // never shows the previous article's pictures.
            mImgLayout.setVisibility(View.GONE);
            mImgLeft.setVisibility(View.GONE);
            ((ImageView) mImgLeft.findViewById(R.id.item_article_img_img)).setImageDrawable(null);
            ((ImageView) mImgs[0].findViewById(R.id.item_article_img_img)).setImageDrawable(null);
            ((ImageView) mImgs[1].findViewById(R.id.item_article_img_img)).setImageDrawable(null);
            ((ImageView) mImgs[2].findViewById(R.id.item_article_img_img)).setImageDrawable(null);

            //填充前三张图片
            if(article.mImgs != null && article.mImgs.length != 0){
                //少于3张则只在左侧显示第一张
                if(article.mImgs.length < mImgs.length){
                    // With one or two images only the first is shown. With three or more, exactly
                    // the first three go in the strip and the rest are ignored.
                    mImgLeft.setVisibility(View.VISIBLE);
                    if(ViewDomain.mIsListScroll){//滑动时只读cache
                        // ICON_WIDTH (132) is passed along with the image name to both cache and
                        // file lookups.
                        Drawable d = DownFile.getImgFromCache(2, article.mImgs[0], ICON_WIDTH) ;
                        setImg(mImgLeft, d);
                    }else {//停止滑动时读取文件
                        Drawable d = DownFile.getImg(2, article.mImgs[0], ICON_WIDTH) ;
                        setImg(mImgLeft, d);
                    }
                }
                else{
                    mImgLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mImgs.length; i++) {
                        if(ViewDomain.mIsListScroll){//滑动时只读cache
                            Drawable d = DownFile.getImgFromCache(2, article.mImgs[i], ICON_WIDTH) ;
                            setImg(mImgs[i], d);
                        }else {//停止滑动时读取文件
                            Drawable d = DownFile.getImg(2, article.mImgs[i], ICON_WIDTH) ;
                            setImg(mImgs[i], d);
                        }
                    }
                }
            }
        }

        /**
         * Falls back to the default art drawable when no image could be obtained.
         */
        private void setImg(View root, Drawable d){
            if(d == null) ((ImageView) root.findViewById(R.id.item_article_img_img)).setImageResource(R.drawable.default_art);
            else ((ImageView) root.findViewById(R.id.item_article_img_img)).setImageDrawable(d);
        }
    }

    /**
     * The width value passed to every article-image lookup in putData.
     */
    private static final int ICON_WIDTH = 132 ;
}
