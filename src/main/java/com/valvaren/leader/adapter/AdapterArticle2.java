/*
 * Adapter that fills a ZListView with Article rows in two layouts, chosen per item by its type
 * field. getView picks the layout through getItemViewType, then inflates a new row or reuses a
 * recycled one. It binds the row through a holder kept as the view's tag: ViewHolder for library
 * rows and ArticleHolder for article rows. When the last row is bound, it sends message 1006 to
 * the hosting BaseActivity's handler. The caller sets mArticles, mSearchKey and mDomainID before
 * the list is drawn. mCurListenId is static, so every instance shares it.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.activity.BaseActivity;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ViewDomain;
import com.valvaren.leader.views.ZListView;
import com.valvaren.leader.views.roundImageView.RoundedImageView;

public class AdapterArticle2 extends ZListView.ZListAdapter{
	public MyList<Article> mArticles;
	public long mDomainID;
	public String mSearchKey;
	private LayoutInflater mInflater;
	private Context mContext;
	public boolean mShowIndex = true; 
	/**
	 * A row whose article id equals this value gets the blue background; the default of -1 matches
	 * only an article whose id is -1.
	 */
	public static long mCurListenId = -1;
	
	private final static int TYPE_LIBRARY = 0;
	private final static int TYPE_ARTICLE = 1;
	
	private final static int ICON_WIDTH = 132;
	
	public AdapterArticle2(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getItemViewType(int position) {
		Article article = getItem(position);
		// Only type 1 selects the article layout; every other value, 0 included, falls back to the
		// library layout.
		if (article.type == 1)
			return TYPE_ARTICLE;
		return TYPE_LIBRARY;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so the list only hands back a
		// convertView of the same layout, which the getTag casts in both branches rely on.
		return 2;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the adapter can be attached before any data is
		// assigned.
		if (null == mArticles)
			return 0;
		return mArticles.size();
	}

	@Override
	public Article getItem(int position) {
		return mArticles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(type == TYPE_LIBRARY)
			return getViewLibray(position, convertView, parent);
		else if (type == TYPE_ARTICLE)
			return getViewArticle(position, convertView, parent);
		return null;
	}

	private View getViewLibray(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_article, null);
			holder = new ViewHolder();
			// getViews stores the holder as the view's tag, which the else branch reads back when
			// this row is recycled.
			holder.getViews(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Article article = mArticles.get(position);
		if (article == null)
			return convertView;
		holder.putData(mContext, position, mSearchKey, mDomainID, article);
		// ask the activity for more data once the last item is shown
		if (mContext instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) mContext;
			// True only for the last row: with 3 items, position 2 meets 2 >= 2. The message is
			// sent again each time that row is rebound, for example on scrolling back to it.
			if (position >= mArticles.size() - 1 && activity.mHandler != null)
				activity.mHandler.sendEmptyMessage(1006);
		}
		return convertView;
	}
	
	private View getViewArticle(int position, View convertView, ViewGroup parent) {
		ArticleHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_article_new_type_first, null);
			holder = new ArticleHolder();
			holder.getViews(convertView);
		} else {
			holder = (ArticleHolder) convertView.getTag();
		}
		Article article = mArticles.get(position);
		if (article == null)
			return convertView;
		holder.putData2(mContext, position, mSearchKey, mDomainID, article);
		// ask the activity for more data once the last item is shown
		if (mContext instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) mContext;
			if (position >= mArticles.size() - 1 && activity.mHandler != null)
				activity.mHandler.sendEmptyMessage(1006);
		}
		return convertView;
	}

	/**
	 * Caches the library-layout child views so a recycled row is rebound without repeated
	 * findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView mIndex;
		public TextView mTitle;
		public TextView mAuthor;
		public TextView mDomain;
		public TextView mIntro;
		public TextView mScore;
		public TextView mRemark;
		public TextView mPrice;
		public ImageView mHead;
		public View mRemarkSign;
		public View mScoreSign;
		public View mPriceSign;
		public View mRoot;
		
		public View mImgLayout;
		public View mImgLeft;
		public View[] mImgs = new View[3];
		
		public void getViews(View convertView) {
			mRoot = convertView;
			
			mIndex = (TextView) convertView.findViewById(R.id.item_article_index);
			mTitle = (TextView) convertView.findViewById(R.id.item_article_title);
			mAuthor = (TextView) convertView.findViewById(R.id.item_article_author);
			mDomain = (TextView) convertView.findViewById(R.id.item_article_domain);
			mIntro = (TextView) convertView.findViewById(R.id.item_article_intro);
			mScore = (TextView) convertView.findViewById(R.id.item_article_score);
			mRemark = (TextView) convertView.findViewById(R.id.item_article_remark);
			mPrice = (TextView) convertView.findViewById(R.id.item_article_price);
			mHead = (ImageView) convertView.findViewById(R.id.item_article_head);
			mRemarkSign = convertView.findViewById(R.id.item_article_remark_sign);
			mScoreSign = convertView.findViewById(R.id.item_article_score_sign);
			mPriceSign = convertView.findViewById(R.id.item_article_price_sign);
			
			mImgLayout = convertView.findViewById(R.id.item_article_img_layout);
			mImgLeft = convertView.findViewById(R.id.item_article_img_left);
			mImgs[0] = convertView.findViewById(R.id.item_article_img_1);
			mImgs[1] = convertView.findViewById(R.id.item_article_img_2);
			mImgs[2] = convertView.findViewById(R.id.item_article_img_3);
			
			Util.setRealSize(mImgLayout, 66f);
			convertView.setTag(this);
		}

		public void putData(Context context, int position, String searchKey,
				long domainID, Article article) {
			// Both branches set colours because a recycled row still carries the previous
			// article's colours; read articles use a fixed grey.
			if (article.mHasRead) {
				mTitle.setTextColor(0xff959595);
				mAuthor.setTextColor(0xff959595);
				mDomain.setTextColor(0xff959595);
			} else {
				mTitle.setTextColor(context.getResources().getColor(R.color.base_title_color));
				mAuthor.setTextColor(context.getResources().getColor(R.color.item_article_author_color));
				mDomain.setTextColor(context.getResources().getColor(R.color.item_article_author_color));
			}
			if (mCurListenId == article.mId)
				mRoot.setBackgroundResource(R.drawable.list_item_bg_blue);
			else
				mRoot.setBackgroundResource(R.drawable.list_item_bg);
			// The index is 1-based: position 0 shows "1".
			mIndex.setText(position+1+"");
			// With a search key the texts go through Html.fromHtml, so tags in them are rendered
			// instead of shown literally; without one the raw strings are set.
			if (searchKey == null) {
				mTitle.setText(article.mTitle);
				mIntro.setText(article.mIntro);
				mAuthor.setText(article.mAuthorNick);
			} else {
				mTitle.setText(Html.fromHtml(article.mTitle));
				mIntro.setText(Html.fromHtml(article.mIntro));
				mAuthor.setText(Html.fromHtml(article.mAuthorNick));
			}
			String domainText;
			// For domain "X" and mAuthorNo 3: with domainID 0 the text is "X·第3名", with any other
			// domainID "第3名", and with mAuthorNo 0 just "X".
			if (article.mAuthorNo == 0)
				domainText = article.mDomain;
			else if (domainID == 0)
				domainText = article.mDomain + "·第" + article.mAuthorNo + "名";
			else
				domainText = "第" + article.mAuthorNo + "名";
			mDomain.setText(Html.fromHtml(domainText));
			
			// Score, remark and price each show together with their sign only when the value is
			// positive; zero or negative hides both, and the GONE branches undo a previous row's
			// state.
			if (article.mScore > 0) {
				mScore.setVisibility(View.VISIBLE);
				mScoreSign.setVisibility(View.VISIBLE);
				mScore.setText(article.getScore());
			} else {
				mScore.setVisibility(View.GONE);
				mScoreSign.setVisibility(View.GONE);
			}
			if (article.mRemark > 0) {
				mRemark.setVisibility(View.VISIBLE);
				mRemarkSign.setVisibility(View.VISIBLE);
				mRemark.setText(article.mRemark+"");
			} else {
				mRemark.setVisibility(View.GONE);
				mRemarkSign.setVisibility(View.GONE);
			}
			if (article.mPrice > 0) {
				mPrice.setVisibility(View.VISIBLE);
				mPriceSign.setVisibility(View.VISIBLE);
				mPrice.setText(article.mPrice+"");
			} else {
				mPrice.setVisibility(View.GONE);
				mPriceSign.setVisibility(View.GONE);
			}
			
			// While ViewDomain.mIsListScroll is set, only DownFile.getImgFromCache is consulted;
			// otherwise DownFile.getImg is used. Either way a null result falls back to the
			// default head image.
			if (ViewDomain.mIsListScroll) {
				Drawable localIco = DownFile.getImgFromCache(
						1, article.mAuthorIcon);
				if (localIco == null)
					mHead.setBackgroundResource(R.mipmap.pager_default_head);
				else
					mHead.setBackgroundDrawable(localIco);
			} else {
				Drawable localIco = DownFile.getImg(1,
					article.mAuthorIcon);
				if (localIco == null)
					mHead.setBackgroundResource(R.mipmap.pager_default_head);
				else
					mHead.setBackgroundDrawable(localIco);
			}
			
			// Library rows always hide the image strip and left image.
			mImgLayout.setVisibility(View.GONE);
			mImgLeft.setVisibility(View.GONE);
		}
	}

	public void changeSkin() {
		
	}

	@Override
	public void delDataAt(int index) {
		// If remove throws, the decrement of mTotal is skipped and the exception is swallowed, so
		// the size and the total stay consistent and the caller sees nothing.
		try {
			mArticles.remove(index);
			--mArticles.mTotal;
		} catch (Exception e) {
		}
	}
	
	/**
	 * Holds the child views of the article layout; getViews must run before putData2, since
	 * putData2 writes straight to these fields.
	 */
	public static class ArticleHolder{
		public View mHead;
		public TextView mTitle;
		public TextView mDesc;
		public TextView mCommentNum;
		public TextView mAuthor;
		public ImageView mTopShadow;
		public View mRoot;
		public LinearLayout contentLayout;
		public RoundedImageView riv;

		public void getViews(View convertView) {
			mRoot = convertView;
			riv = (RoundedImageView) convertView.findViewById(R.id.item_article_new_riv);
			contentLayout =  (LinearLayout)convertView.findViewById(R.id.item_article_center_layout);
			mHead = convertView.findViewById(R.id.item_article_head_view);
			mTitle = (TextView) convertView.findViewById(R.id.item_article_new_title);
			mDesc = (TextView) convertView.findViewById(R.id.item_article_new_desc);
			mCommentNum = (TextView) convertView.findViewById(R.id.item_article_new_comment_num);
			mAuthor = (TextView) convertView.findViewById(R.id.item_article_new_author);
			mTopShadow = (ImageView) convertView.findViewById(R.id.item_article_top_shadow);
			convertView.setTag(this);
		}
		
		public void putData2(Context context, int position, String searchKey,
							 long domainID, Article article){
			// Both colour branches are set so that a recycled row does not keep the previous
			// article's read state.
			if (article.mHasRead) {
				mTitle.setTextColor(0xff959595);
				mAuthor.setTextColor(0xff959595);
			} else {
				mTitle.setTextColor(0xff1f222a);
				mAuthor.setTextColor(0xffa2a3a6);
			}
			// Only the first row shows the top shadow; every other position hides it again in case
			// the view is recycled.
			if (position == 0) {
				mTopShadow.setVisibility(View.VISIBLE);
			} else
				mTopShadow.setVisibility(View.GONE);
			if (searchKey == null) {
				mTitle.setText(article.mTitle);
				mDesc.setText(article.mIntro);
				mAuthor.setText(article.mAuthorNick);
			} else {
				mTitle.setText(Html.fromHtml(article.mTitle));
				mDesc.setText(Html.fromHtml(article.mIntro));
				mAuthor.setText(Html.fromHtml(article.mAuthorNick));
			}
			// With no image paths, the picture and head view are hidden and the content background
			// is made transparent. Otherwise the first path is appended to a fixed base URL and
			// loaded into riv through GlideUtils, with default_shop_pic as the image for both of
			// its resource arguments.
			if(article.mImgs == null || article.mImgs.length == 0){
				riv.setVisibility(View.GONE);
				mHead.setVisibility(View.GONE);
				contentLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			} else {
				contentLayout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
				riv.setVisibility(View.VISIBLE);
				mHead.setVisibility(View.VISIBLE);
				GlideUtils.setRectImage(context, "http://203.0.113.10" + article.mImgs[0],
						R.drawable.default_shop_pic, R.drawable.default_shop_pic, riv);
			}
			if (searchKey == null) {
				mTitle.setText(article.mTitle);
				mDesc.setText(article.mIntro);
			}
			// The comment-count view is filled from mAuthorNo, the same field the library layout
			// uses for the rank text.
			mCommentNum.setText("" + article.mAuthorNo);
			if (searchKey == null)
				mAuthor.setText(article.mAuthorNick);
		}
	}
}
