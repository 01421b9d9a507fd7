/*
 * Renders one article as a scrolling view: title, author, date and a body whose text is split
 * around ${...} image placeholders, plus an ad image fetched over HTTP, a comment list loaded page
 * by page, and a bottom bar for commenting, liking, collecting and sharing. setData binds an
 * Article and calls updateArticle, which resets the header and calls updateContent to rebuild the
 * body views. A Handler loop on message 10000 polls the scroll position every second. It toggles
 * the go-top button and requests the first comment page once the end of the body scrolls into
 * view. It is started in the constructor, restarted on attach and stopped on detach. Network work
 * runs as TaskBase/TaskPostBase tasks on the thread pool. Their finish listeners compare the
 * returned article id with mArticle and drop results that belong to another article.
 */
package com.valvaren.leader.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvaren.leader.activity.BaseActivity;
import com.valvaren.leader.activity.EnterpriseArticleDetailActivity;
import com.valvaren.leader.activity.HyxhActivity;
import com.valvaren.leader.fragment.ArticleDetailFragment;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.http.request.RequestCall;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.Comment;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.obj.ShareImage;
import com.valvaren.leader.parser.NParserSendComment;
import com.valvaren.leader.parser.ParserCollectArt;
import com.valvaren.leader.parser.ParserComments;
import com.valvaren.leader.parser.ParserSignArt;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.IconDownTask;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.Date;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseArticleContent extends RelativeLayout implements Handler.Callback {

	/**
	 * Body text size shared by every instance. Zero means it has not been read yet; the first
	 * constructor to run loads it from the default SharedPreferences under CONFIG_CONTENT_SIZE,
	 * and later instances reuse it.
	 */
	public static int CONTENT_SIZE_CUR;
	public final static String CONFIG_CONTENT_SIZE = "content_size";

	/**
	 * Every inline content image gets this same view id, so the shared click listener can route
	 * taps on it to the zoom view; the image's URI travels in the view tag.
	 */
	public final static int CONTENT_IMG_ID = 100000;
	public final static int CONTENT_SIZE_MIN = 13;
	/**
	 * Used as the size when the preference has never been stored.
	 */
	public final static int CONTENT_SIZE_DEF = 16;
	public final static int CONTENT_SIZE_MAX = 26;

	/**
	 * Name of the skin last applied; changeSkin compares it with Util.mSkinName and skips all
	 * restyling when they match.
	 */
	public String mSkinName = "default";
	/**
	 * Comment-item styles cached by changeSkin and reused for every comment view; a zero nick
	 * colour makes changeCommSkin leave items unstyled.
	 */
	public int mCommentNickC;
	public float mCommentNickS;
	public int mCommentDateC;
	public float mCommentDateS;
	public int mCommentContentC;
	public float mCommentContentS;

	/**
	 * Body length in characters above which updateArticle calls updateContent with both flags
	 * false, as long as mHasShowAll is still false.
	 */
	private final static int MAX_PRE_LOAD = 800;
	/**
	 * Drawable ids from which one is picked at random as the ad placeholder; the three entries
	 * match nextInt(3).
	 */
	private static final int[] AD_IDS = {R.drawable.ad, R.drawable.ad, R.drawable.ad};
	public static boolean HAS_PUBLISH = false;

	/**
	 * Set by showMe; its delayed runnable renders only while this is still true.
	 */
	public boolean mIsShow;
	/**
	 * Set by updateContent once it has built the body. setData clears it, updateArticle reads it
	 * to choose the long-body path, and showMe's delayed render skips when it is set.
	 */
	private boolean mHasShowAll;
	/**
	 * Makes handleMessage request the first comment page only once per setData.
	 */
	private boolean mHasGetComment;

	/**
	 * Last scroll Y that was seen; handleMessage skips checkScroll when the position has not
	 * moved.
	 */
	private int mLastY;
	private Handler mHandler;

	private Article mArticle;

	private LinearLayout mLayoutRoot, mContentLayout;
	private ScrollView mScrollView;
	private View mHead, mBottomLayout, mBlack;
	private TextView mAuthor, mDate, mTitle,mCommentLab;
	private ImageView mRemark, mGood, mCollect, mShare;
	private RelativeLayout mArticleAdLayout;
	private FrameLayout mRemarkLayout, mGoodLayout, mCollectLayout, mShareLayout;
	private TextView mRemarkCount, mGoodCount, mCollectCount, mShareCount;
	private Button mGoTop;
	private BaseActivity mAct;

	private EditText mCommentInput;
	private Button mCommentSend,mCommentMore,mCommentNothing;
	/**
	 * Comment parser reused by every load. loadCommentOver reads its mTotal, so a comment load
	 * must have been started before that method runs.
	 */
	private ParserComments mParserMyCollects;
	/**
	 * Comment task in flight. While it is non-null, taps on the more button are ignored;
	 * mCommentFinishListener clears it.
	 */
	private TaskBase mTaskBase;

	private LinearLayout mLlBtoom;//底部企业信息联系方式的父布局
	/**
	 * Static flag read only in the constructor: when true, the bottom contact row is made visible.
	 * It must therefore be set before the view is built.
	 */
	public static boolean isRealFromEnterprise;//是否是从企业进入详情页面的
	public TextView mtvVideo,mtvTel,mtvFollow;//底部企业信息联系方式的TextView

	/**
	 * Keeps the send button enabled only while the trimmed input is non-empty; for example, typing
	 * only spaces disables it.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {

			String send = mCommentInput.getText().toString().trim();
			if (send.isEmpty()) mCommentSend.setEnabled(false);
			else mCommentSend.setEnabled(true);

		}

	};

	private LinearLayout mCommentLayout;

	private ImageView mAd;
	private ArticleDetailFragment mFragment;

	private UMShareListener mShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {}

		@Override
		public void onResult(SHARE_MEDIA platform) {}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {}

		@Override
		public void onCancel(SHARE_MEDIA platform) {}
	};

	/**
	 * The context decides the host. mAct is set only for the two activity types checked here, and
	 * mFragment only for HyxhActivity, because inline image taps are routed through the fragment
	 * in that case.
	 */
	public EnterpriseArticleContent(Context context, ArticleDetailFragment fragment) {
		super(context);
		if (context instanceof EnterpriseArticleDetailActivity) {
			this.mAct = (EnterpriseArticleDetailActivity) context;
		} else if (context instanceof HyxhActivity) {
			this.mAct = (HyxhActivity) context;
			mFragment = fragment;
		}
		// Inflates the layout into this view so that the findViewById lookups below resolve
		// against it.
		inflate(context, R.layout.layout_enterprise_article_content, this);
		mHandler = new Handler(this);

		mRemarkLayout = (FrameLayout) findViewById(R.id.view_content_comment_remark_layout1);
		mGoodLayout = (FrameLayout) findViewById(R.id.view_content_good_layout1);
		mCollectLayout = (FrameLayout) findViewById(R.id.view_content_collect_layout1);
		mShareLayout = (FrameLayout) findViewById(R.id.view_content_share_layout1);

		mRemark = (ImageView) findViewById(R.id.view_content_comment_remark1);
		mGood = (ImageView) findViewById(R.id.view_content_good1);
		mCollect = (ImageView) findViewById(R.id.view_content_collect1);
		mShare = (ImageView) findViewById(R.id.view_content_share1);

		mRemarkCount = (TextView) findViewById(R.id.view_content_comment_remark_count1);
		mGoodCount = (TextView) findViewById(R.id.view_content_good_count1);
		mCollectCount = (TextView) findViewById(R.id.view_content_collect_count1);
		mShareCount = (TextView) findViewById(R.id.view_content_share_count1);

		mGoTop = (Button) findViewById(R.id.view_content_gotop);
		mScrollView = (ScrollView) findViewById(R.id.view_content_scrollview);
		mLayoutRoot = (LinearLayout) findViewById(R.id.view_content_scrollview_root);
		mHead = findViewById(R.id.view_content_head);
		mBottomLayout = findViewById(R.id.view_content_bottom_layout);
		mAuthor = (TextView) findViewById(R.id.view_content_author);
		mDate = (TextView) findViewById(R.id.view_content_date);
		mTitle = (TextView) findViewById(R.id.view_content_title);
		mCommentLab = (TextView) findViewById(R.id.view_content_comment_lab);
		mArticleAdLayout = (RelativeLayout) findViewById(R.id.article_ad_layout);
		mContentLayout = (LinearLayout) findViewById(R.id.view_content_layout);
		mAd = (ImageView) findViewById(R.id.view_content_ad);
		mBlack = findViewById(R.id.view_content_black);
		mLlBtoom=(LinearLayout)findViewById(R.id.ll_bottom_contact);
		mtvVideo=(TextView)findViewById(R.id.tv_video);
		mtvTel=(TextView)findViewById(R.id.tv_tel);
		mtvFollow=(TextView)findViewById(R.id.tv_follow);

		mCommentInput = (EditText) findViewById(R.id.view_content_comment_input);
		mCommentSend = (Button) findViewById(R.id.view_content_comment_send);
		mCommentMore = (Button) findViewById(R.id.view_content_comment_more);
		mCommentNothing = (Button) findViewById(R.id.view_content_comment_nothing);
		mCommentLayout = (LinearLayout) findViewById(R.id.view_content_comment_layout);
		mRemarkLayout.setOnClickListener(mClickListener);
		mCollectLayout.setOnClickListener(mClickListener);
		mGoodLayout.setOnClickListener(mClickListener);
		mShareLayout.setOnClickListener(mClickListener);
		mRemark.setOnClickListener(mClickListener);
		mCollect.setOnClickListener(mClickListener);
		mGood.setOnClickListener(mClickListener);
		mShare.setOnClickListener(mClickListener);
		mGoTop.setOnClickListener(mClickListener);
		mCommentSend.setOnClickListener(mClickListener);
		mCommentMore.setOnClickListener(mClickListener);
		mCommentNothing.setOnClickListener(mClickListener);
		mBlack.setOnClickListener(mClickListener);

		mLayoutRoot.setOnTouchListener(mTouchListener);
		mLayoutRoot.setOnClickListener(mClickListener);
		mScrollView.setOnTouchListener(mTouchListener2);

		int version = Build.VERSION.SDK_INT;

		// Only the first instance reads the preference; after that the static value is reused.
		if (CONTENT_SIZE_CUR == 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAct.getApplication().getApplicationContext());
			CONTENT_SIZE_CUR = prefs.getInt(CONFIG_CONTENT_SIZE, CONTENT_SIZE_DEF);
		}
		updateContentSize();
		// Starts the polling loop; handleMessage re-posts the message itself after 1 or 2 seconds.
		mHandler.sendEmptyMessage(10000);
		mCommentInput.addTextChangedListener(mTextWatcher);

		// Guests get no bottom bar at all.
		if (Util.mIsGuest) mBottomLayout.setVisibility(View.GONE);

		if (isRealFromEnterprise) mLlBtoom.setVisibility(View.VISIBLE);
	}

	/**
	 * 网络请求文章广告
	 */
	private void netGetArticleAd() {

		RequestCall request;

		// Requests ad info. Only when HIDE_AD is 1 and the article has a clubId does the request
		// carry clubId; every other case sends no parameters. Network errors are ignored.
		if (EnterpriseArticleDetailActivity.Companion.getHIDE_AD() == 1) {

			request = OkHttpUtils
					.get()
					.url("http://203.0.113.10:8001/article/ad")
					.build();

			if (mArticle.clubId != null) {
				request = OkHttpUtils
						.get()
						.url("http://203.0.113.10:8001/article/ad")
						.addParams("clubId", mArticle.clubId)
						.build();
			}

		} else {

			request = OkHttpUtils
					.get()
					.url("http://203.0.113.10:8001/article/ad")
					.build();

		}

		request.execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {

			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject object = new JSONObject(response);
					JSONObject data = object.getJSONObject("data");

					String articleId = data.getString("articleId");
					String nextAdUrl = data.getString("nextAdUrl");

					//生成随机数组中的图片 id
					Random random = new Random(System.currentTimeMillis());
					// Picks the placeholder and error image at random from the three entries.
					int ad_id = AD_IDS[random.nextInt(3)];

					if (getContext() != null) {
						GlideUtils.setRectImage(getContext(), "http://203.0.113.20" + nextAdUrl, ad_id, ad_id, mAd);
					}

					// The click target comes from this response's articleId and opens with
					// circleId "0"; each response replaces the listener.
					mAd.setOnClickListener(view -> {
						Intent intent = new Intent(getContext(), EnterpriseArticleDetailActivity.class);
						intent.putExtra("articleId", articleId);
						intent.putExtra("circleId", "0");
						getContext().startActivity(intent);
					});
				} catch (JSONException e) {
					// Malformed or incomplete JSON leaves the ad as it was and only prints the
					// stack trace.
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Returns early when no skin is set or the skin has not changed. Otherwise it restyles the
	 * header and input widgets, caches the comment styles and applies them to the comment items
	 * already present; comments added later are styled in getCommentView.
	 */
	public void changeSkin() {
		if (Util.mSkinName == null) return;
		if (Util.mSkinName.equals(mSkinName)) return;
		mSkinName = Util.mSkinName;
		mAuthor.setTextSize(Util.getSkinSize("read", "txt_authName", 1));
		mTitle.setTextSize(Util.getSkinSize("read", "txt_title", 1));
		mCommentLab.setTextColor(Util.getSkinColor("read", "txt_commentLab", 0));
		mCommentLab.setTextSize(Util.getSkinSize("read", "txt_commentLab", 1));
		mCommentInput.setBackgroundDrawable(Util.getSkinImg(mAct, "read", "commentInput", 0));
		mCommentSend.setBackgroundDrawable(Util.getSkinImg(mAct, "read", "commentSubmit", 0));

		mCommentNickC = Util.getSkinColor("read", "commentNick", 0);
		mCommentNickS = Util.getSkinSize("read", "commentNick", 1);
		mCommentDateC = Util.getSkinColor("read", "commentDate", 0);
		mCommentDateS = Util.getSkinSize("read", "commentDate", 1);
		mCommentContentC = Util.getSkinColor("read", "commentContent", 0);
		mCommentContentS = Util.getSkinSize("read", "commentContent", 1);

		for (int i = 0; i < mCommentLayout.getChildCount(); i++) {
			View v = mCommentLayout.getChildAt(i);
			changeCommSkin(v);
		}
	}

	/**
	 * A zero nick colour is taken to mean no styles are cached, so the item keeps its layout
	 * defaults.
	 */
	private void changeCommSkin(View v) {
		if (mCommentNickC == 0) return;
		TextView user = (TextView) v.findViewById(R.id.item_comment_user);
		user.setTextColor(mCommentNickC);
		user.setTextSize(mCommentNickS);
		TextView date = (TextView) v.findViewById(R.id.item_comment_date);
		date.setTextColor(mCommentDateC);
		date.setTextSize(mCommentDateS);
		TextView content = (TextView) v.findViewById(R.id.item_comment_content);
		content.setTextColor(mCommentContentC);
		content.setTextSize(mCommentContentS);
	}

	/**
	 * Applies the skin first, then resets the body, comments, input and scroll for the new
	 * article. If the article is non-null it renders it and picks a random ad placeholder, and it
	 * always ends by requesting the ad.
	 */
	public void setData(Article article) {
		changeSkin();

		this.mArticle = article;
		mContentLayout.removeAllViews();
		mCommentLayout.removeAllViews();
		// Clearing this flag lets the polling handler load the comments of the new article once
		// its body end is visible.
		mHasGetComment = false;
		mCommentInput.setText(null);
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.scrollTo(0, 0);
		if (mArticle != null) {
			mHasShowAll = false;
			updateArticle(false);
			//设置广告图片
			Random random = new Random(System.currentTimeMillis());
			int ad_id = AD_IDS[random.nextInt(3)];
			mAd.setBackgroundResource(ad_id);

			// Articles in the paper domain hide the bottom bar.
			if (mArticle.mDomainId == Domain.PAPER_ID) {
				mBottomLayout.setVisibility(View.GONE);
			}
		}

		netGetArticleAd();
	}

	/**
	 * Walks the comma-separated image list and returns the first entry that can be read from the
	 * type-2 file cache at size 120, together with its file path. For "a.jpg,,b.jpg" it skips the
	 * empty entry and tries a.jpg, then b.jpg. It returns null when there are no images or none
	 * are cached yet.
	 */
	public ShareImage getAImgThumb() {
		if (mArticle.mImg == null || mArticle.mImg.length() <= 0) return null;

		String[] imgs = mArticle.mImg.split(",");
		for (int i = 0; i < imgs.length; i++) {
			if (imgs[i] == null || imgs[i].length() <= 0) continue;

			Bitmap img = DownFile.getImgFromFile(2, imgs[i], 120);
			if (img != null) {
				return new ShareImage(DownFile.getPath(2, imgs[i]), img);
			}
		}
		return null;
	}

	public void hideCommentLayout() {
		mBottomLayout.setVisibility(View.GONE);
		mCommentInput.setVisibility(View.GONE);
		mCommentSend.setVisibility(View.GONE);
		mCommentMore.setVisibility(View.GONE);
		mCommentNothing.setVisibility(View.GONE);
		mCommentLayout.setVisibility(View.GONE);
		mArticleAdLayout.setVisibility(View.GONE);
		mCommentLab.setVisibility(View.GONE);
	}

	/**
	 * Called when a download finishes. A type-2 file whose URL is a substring of mImg re-renders
	 * the whole article so the cached image replaces its placeholder; a type-1 file matching the
	 * author icon refreshes only the head.
	 */
	public void updateContentImg(DownFile file) {
		if (file.mType == 2 && mArticle.mImg != null && mArticle.mImg.length() > 0
				&& mArticle.mImg.indexOf(file.mUrl) >= 0) {
			updateArticle(false);
		} else if (file.mType == 1 && file.mUrl.equals(mArticle.mAuthorIcon)) {
			updateImg();
		}
	}

	/**
	 * Clears the header, then refills it. When the content is null it returns right after setting
	 * the title, leaving author, date and counts blank. It ends by scrolling to the top and hiding
	 * go-top.
	 */
	public void updateArticle(boolean showImg) {
		hideKeyBoard();
		clear();
		mTitle.setText(mArticle.mTitle);
		if (mArticle.mContent == null) return;
		updateImg();

		// A literal "null" string counts as no nickname, so the cleared author field stays empty.
		if (mArticle.mAuthorNick != null && !mArticle.mAuthorNick.equals("null") && !mArticle.mAuthorNick.equals("")) {
			mAuthor.setText(mArticle.mAuthorNick);
		}

		// Paper articles show the server's date string; all others format mDate as epoch
		// milliseconds.
		if (mArticle.mDomainId == Domain.PAPER_ID) mDate.setText(mArticle.mDateStr);
		else mDate.setText(Util.mFormat.format(new Date(mArticle.mDate)));

		updateRemark();
		updateKeyCount();
		updateContentSize();

		// Example: a 1200-character body with mHasShowAll false calls updateContent(false, false),
		// while a 500-character body calls updateContent(true, showImg).
		if (mArticle.mContent.length() > MAX_PRE_LOAD && !mHasShowAll) updateContent(false, false);
		else updateContent(true, showImg);

		mScrollView.scrollTo(0, 0);
		mGoTop.setVisibility(View.GONE);

		updateCollectBtn();
		updateGoodBtn();
	}

	private void updateGoodBtn() {
		// A liked article shows the filled icon and disables the button so it cannot be tapped
		// again.
		if (mArticle.mIsLike) {
			mGood.setBackgroundResource(R.mipmap.btn_good_y);
			mGood.setEnabled(false);
		} else {
			mGood.setBackgroundResource(R.mipmap.btn_good_n);
			mGood.setEnabled(true);
		}
	}

	private void updateCollectBtn() {
		if (mArticle.mIsCollect) {
			mCollect.setBackgroundResource(R.mipmap.btn_mark_y);
		} else {
			mCollect.setBackgroundResource(R.mipmap.btn_mark_n);
		}
	}

	public void updateRemark() {
		// Uses INVISIBLE rather than GONE so the badge keeps its place in the layout.
		if (mArticle.mRemark > 0) {
			mRemarkCount.setVisibility(View.VISIBLE);
			mRemarkCount.setText(mArticle.mRemark + "");
		} else {
			mRemarkCount.setVisibility(View.INVISIBLE);
		}
	}

	private void updateContent(boolean showAll, boolean showImg) {
		// Empty or null content returns before mHasShowAll is set, so a later showMe may still try
		// to render.
		if (mArticle.mContent == null || mArticle.mContent.length() == 0) return;
		mHasShowAll = true;
		mContentLayout.removeAllViews();
		int width = mContentLayout.getWidth();
		// Before the first layout pass the width is 0, so the screen width minus 32dp is used
		// instead; for example, 1080px at density 3 gives 1080 - 96 = 984.
		if (width <= 0) width = getResources().getDisplayMetrics().widthPixels - Util.dip2px(mAct, 32);

		// content image url, include cover image
		int begin = 0, index1, index2;
		if (mArticle.mImg != null && mArticle.mImg.length() > 0) {
			// A single cover image that the body never references is placed on top. A comma list
			// is not placed here, because the body's placeholders carry those images.
			if (mArticle.mImg.indexOf(',') < 0 && mArticle.mContent.indexOf(mArticle.mImg) < 0) {
				mContentLayout.addView(getContentImageView(mArticle.mImg, width, true));
			}
			// Queues each image for download; when a file completes, updateContentImg re-renders
			// the article.
			if (Util.mHasNet) {
				String[] imgs = mArticle.mImg.split(",");
				for (int i = 0; i < imgs.length; i++) {
					if (imgs[i] == null || imgs[i].length() <= 0) continue;
					IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_ART_IMG, DownFile.OWNER_READ, imgs[i]));
				}
			}
		}

		// split content into text and ${image} placeholders
		while (begin < mArticle.mContent.length()) {
			// Text before each "${" becomes a TextView and the text inside the braces becomes an
			// image view. For example, "Hi ${a.png} end" gives "Hi ", image a.png, then " end". If
			// no closing brace follows, the rest of the body is kept as plain text.
			index1 = mArticle.mContent.indexOf("${", begin);
			if (index1 < 0) {
				addTextView(mArticle.mContent.substring(begin));
				break;
			}
			index2 = mArticle.mContent.indexOf("}", index1);
			if (index2 < 0) {
				addTextView(mArticle.mContent.substring(begin));
				break;
			}
			// Only an empty "${}" gives a distance of 2; it is dropped and the text before it is
			// kept.
			if (index2 - index1 <= 2) {
				addTextView(mArticle.mContent.substring(begin, index1));
				begin = index2 + 1;
				continue;
			}
			addTextView(mArticle.mContent.substring(begin, index1));

			String img = mArticle.mContent.substring(index1 + 2, index2);
			mContentLayout.addView(getContentImageView(img, width, true));
			begin = index2 + 1;
		}
		if (HAS_PUBLISH) {
			// The notice is added as one more text block, so updateContentSize resizes it with the
			// body.
			addTextView("\n本文内容来源于网络，版权归作者所有。\n声明：如有侵权，请联系我们及时删除，谢谢！\n联系QQ：100000001，邮箱：contact@mail.example");
		}
	}

	private void addTextView(String content) {
		TextView tv = getContentTextView(content);
		// Empty pieces return null here, so adjacent placeholders add no blank views.
		if (tv == null) return;
		mContentLayout.addView(tv);
	}

	// get content text view
	private TextView getContentTextView(String value) {

		if (value == null || value.length() == 0) return null;
		TextView tv = new TextView(mAct);
		tv.setTextColor(0xff3e3e3e);
		tv.setTextSize(CONTENT_SIZE_CUR);
		tv.setText(value.trim());
		tv.setPadding(0, 0, 0, 0);
		tv.setLineSpacing(Util.dip2px(mAct, 8), 1.0f);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Margins are 18dp on the left and right and 4dp at the bottom, converted to pixels before
		// they are applied.
		int bottomMargin = Util.dip2px(mAct, 4), LR_Margin = 18;
		params.setMargins(dip2px(mAct, LR_Margin), 0, dip2px(mAct, LR_Margin), bottomMargin);

		tv.setLayoutParams(params);
		return tv;
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 18dp at density 2.75 gives 49.5 + 0.5, which
		// truncates to 50.
		return (int) (dpValue * scale + 0.5f);
	}

	private View getContentImageView(String uri, int width, boolean showImg) {
		// A grey placeholder stands in until the image is in the cache.
		if (!showImg) return getEmptyImageView(width);
		Drawable drawable = DownFile.getImg(2, uri);
		if (drawable == null) return getEmptyImageView(width);

		// Full width, with the height scaled by the image's aspect ratio: a 600x400 drawable at
		// width 984 gets a height of 400 * 984 / 600 = 656.
		int imgW = width, imgH = drawable.getIntrinsicHeight() * width / drawable.getIntrinsicWidth();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgW, imgH);
		params.setMargins(0, 0, 0, Util.dip2px(mAct, 12));

		View v = new View(mAct);
		// The shared id and the URI tag let mClickListener fetch the cached drawable again on tap.
		v.setId(CONTENT_IMG_ID);
		v.setLayoutParams(params);
		v.setBackgroundDrawable(drawable);
		v.setTag(uri);
		v.setOnClickListener(mClickListener);

		return v;
	}

	private View getEmptyImageView(int width) {
		// The placeholder is half as tall as it is wide, for example 984x492. It has no click
		// listener.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width / 2);
		params.setMargins(0, 0, 0, Util.dip2px(mAct, 12));
		View v = new View(mAct);
		v.setLayoutParams(params);
		v.setBackgroundResource(R.drawable.default_shop_pic);
		return v;
	}

	/**
	 * Marks the view as shown and, 800ms later, renders the body only if the view is still shown
	 * and the body has not been rendered yet.
	 */
	public void showMe() {
		mIsShow = true;
		mHead.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!mIsShow || mHasShowAll) return;
				updateContent(true, true);
			}
		}, 800);
	}

	public void updateImg() {
		if (mArticle == null) return;
		// Shows the cached author icon or the default head. When there is a network and the icon
		// URL is real, it queues a download; updateContentImg calls this method again when that
		// download finishes.
		Drawable drawable = DownFile.getImg(1, mArticle.mAuthorIcon);
		if (drawable == null) mHead.setBackgroundResource(R.mipmap.pager_default_head);
		else mHead.setBackgroundDrawable(drawable);

		if (Util.mHasNet && mArticle.mAuthorIcon != null && !mArticle.mAuthorIcon.equals("null") && mArticle.mAuthorIcon.length() > 0) {
			IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_READ, mArticle.mAuthorIcon));
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves every button, each inline image and each comment expand button,
			// so it dispatches on the view id.
			switch (v.getId()) {

				case R.id.view_content_comment_remark1:
				case R.id.view_content_comment_remark_layout1:
					// Jumps the scroll to the comment header.
					mScrollView.scrollTo(0, mCommentLab.getTop());
					break;
				case R.id.view_content_comment_send://底部栏发送评论
					// Stops here when Util.needLogin returns true.
					if (Util.needLogin(mAct)) return;

					String content = mCommentInput.getText().toString().trim();
					if (content.length() == 0) {
						Util.ShowToast(mAct, "请输入内容");
						return;
					}

					// Input and send stay disabled until mSendFinishListener re-enables them, so a
					// second tap cannot send the same text twice.
					mCommentSend.setEnabled(false);
					mCommentInput.setEnabled(false);

					NParserSendComment com = new NParserSendComment();
					com.setInfo(mArticle.mId, content);
					TaskPostBase task = new TaskPostBase(com, mSendFinishListener);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					hideKeyBoard();

					break;

				case R.id.view_content_collect1:
				case R.id.view_content_collect_layout1:
					//收藏
					ParserCollectArt parser = new ParserCollectArt();
					parser.setInfo(mArticle);
					TaskBase base = new TaskBase(mAct, parser, mCollectFinishListener);
					base.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					break;

				case R.id.view_content_good1:
				case R.id.view_content_good_layout1:
					if (Util.needLogin(mAct)) return;
					// A zero UserTool.KEY_COUNT blocks liking before any request is made.
					if (UserTool.KEY_COUNT == 0) {
						Util.ShowToast(mAct, "您的“点赞”已经用完了！");
						return;
					}
					ParserSignArt signParser = new ParserSignArt();
					signParser.setInfo(mArticle);
					TaskBase signBase = new TaskBase(mAct, signParser, mSignFinishListener);
					signBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					break;

				case R.id.view_content_share1:
				case R.id.view_content_share_layout1:
					//分享
					share();
					break;

				case R.id.view_content_scrollview_root:
					// Tap-to-page. mTouchY is the viewport-relative Y recorded on ACTION_DOWN, and
					// taps below the end of the body are ignored. With h = 1500, a tap at 300
					// (under 500) scrolls by -1470, a tap at 1200 (over 1000) scrolls by +1470,
					// and a tap in the middle third does not scroll.
					if (mTouchY + mScrollView.getScrollY() > mContentLayout.getBottom()) return;
					int h = mScrollView.getHeight();
					if (mTouchY < h / 3) mScrollView.scrollBy(0, 30 - h);
					else if (mTouchY > h - h / 3) mScrollView.scrollBy(0, h - 30);
					mLastY = mScrollView.getScrollY();
					checkScroll(mLastY);
					break;

				case R.id.view_content_comment_more:
					// Uses the number of comments already shown as the next offset, and only while
					// no load is in flight.
					if (mTaskBase == null) loadComment(mCommentLayout.getChildCount());
					break;

				case R.id.view_content_comment_nothing:
					// Only logged-in users get focus and the keyboard.
					if (Util.mHasLogin) {
						mCommentInput.requestFocus();
						showSoftInput(mCommentInput);
					}
					break;

				case R.id.view_content_gotop:
					mScrollView.scrollTo(0, 0);
					mGoTop.setVisibility(View.GONE);
					break;
				case CONTENT_IMG_ID:
					// Zooms a tapped inline image into the drag view, taken from the activity or
					// from the fragment depending on the host; nothing happens when the image has
					// left the cache.
					Drawable drawable = DownFile.getImg(2, v.getTag().toString());
					if (drawable != null) {
						if (mAct instanceof EnterpriseArticleDetailActivity) {
							((EnterpriseArticleDetailActivity) mAct).getMDragImage().setVisibility(VISIBLE);
							((EnterpriseArticleDetailActivity) mAct).getMDragImage().setImage(drawable);
						} else if (mAct instanceof HyxhActivity) {
							mFragment.getMDragImage().setVisibility(VISIBLE);
							mFragment.getMDragImage().setImage(drawable);
						}
					}

					break;
				case R.id.view_content_black:
					// Tapping the dim overlay closes the keyboard and leaves input mode.
					hideKeyBoard();
					setIsInput(false);
					break;

				case R.id.item_comment_open:
					// The button's tag is the comment's TextView, as linked in getCommentView;
					// each tap switches between 5 and 50 lines.
					TextView commentView = (TextView) v.getTag();
					Button open = (Button) v;
					String text = open.getText().toString();
					if (text.equals("收起")) {
						commentView.setMaxLines(5);
						open.setText("展开");
					} else {
						commentView.setMaxLines(50);
						open.setText("收起");
					}
					break;
			}
		}
	};

	private TaskBase.OnTaskFinishListener mCollectFinishListener = new TaskBase.OnTaskFinishListener() {

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			// Shows a failure toast when result is nonzero, and drops results for a different
			// article. On success the toast reflects the article's current mIsCollect before the
			// icon is refreshed.
			ParserCollectArt p = (ParserCollectArt) parser;
			if (result != 0) {
				Util.ShowToast(mAct, "操作失败！");
				return;
			}
			if (p.mArticle.mId != mArticle.mId) return;
			if (mArticle.mIsCollect) Util.ShowToast(mAct, "收藏成功");
			else Util.ShowToast(mAct, "取消收藏成功");
			updateCollectBtn();
		}

	};

	//点赞完毕
	private TaskBase.OnTaskFinishListener mSignFinishListener = new TaskBase.OnTaskFinishListener() {

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			// On failure it shows the server message, or a generic one when that is empty. On
			// success it takes the new count from the parser and refreshes the count and the
			// button.
			if (result != 0) {
				String msg = ((ParserSignArt) parser).mMsg;
				if (msg == null || msg.length() == 0) Util.ShowToast(mAct, "操作失败！");
				else Util.ShowToast(mAct, msg);
				return;
			}
			mArticle.mHasSign = true;
			Util.ShowToast(mAct, "点赞成功！");
			mArticle.signCount = ((ParserSignArt) parser).signCount;
			updateKeyCount();
			updateGoodBtn();
		}

	};

	private TaskBase.OnTaskFinishListener mCommentFinishListener = new TaskBase.OnTaskFinishListener() {

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			// Clearing the task first allows a new "more" load even after a failure or a stop.
			mTaskBase = null;
			if (result != 0 || isStop) {
				loadCommentOver();
				return;
			}
			ParserComments p = (ParserComments) parser;
			if (p.mId != mArticle.mId) return;

			// Offset 0 replaces the list; any other offset appends the page.
			if (p.mOffset == 0) mCommentLayout.removeAllViews();

			for (int i = 0, count = p.mComments.size(); i < count; i++) {
				Comment comment = p.mComments.get(i);
				mCommentLayout.addView(getCommentView(comment));
			}
			loadCommentOver();

			// Takes the server total as the comment count.
			mArticle.mRemark = p.mTotal;
			updateRemark();
		}

	};

	private TaskPostBase.OnTaskPostFinishListener mSendFinishListener = new TaskPostBase.OnTaskPostFinishListener() {

		@Override
		public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
			// Re-enables input before any other check, so both failure and success unlock the bar.
			mCommentSend.setEnabled(true);
			mCommentInput.setEnabled(true);
			NParserSendComment p = (NParserSendComment) parser;
			if (result != 0) {
				Util.ShowToast(mAct, p.mMsg);
				return;
			}
			if (p.mActId != mArticle.mId) return;
			mCommentInput.setText(null);

			// Builds the new comment locally from the current user and the content the server
			// returned, then puts it at the top of the list instead of reloading.
			Comment comment = new Comment();
			comment.mArtId = mArticle.mId;
			comment.mContent = p.mContent;
			comment.mDate = System.currentTimeMillis();
			comment.mNick = UserTool.mUser.mNick;
			comment.mIcon = UserTool.mUser.mIcon;
			mCommentLayout.addView(getCommentView(comment), 0);
			mArticle.mRemark++;

			mCommentNothing.setVisibility(View.GONE);
			updateRemark();
			setIsInput(false);
		}
	};

	private void loadComment(int offset) {

		// Without a network it does nothing, leaving the buttons unchanged.
		if (!Util.mHasNet) return;
		mCommentNothing.setVisibility(View.GONE);
		mCommentMore.setVisibility(View.VISIBLE);
		mCommentMore.setEnabled(false);
		mCommentMore.setText("正在加载...");
		// Stops any earlier load so that only one page request is ever in flight.
		if (mTaskBase != null) {
			mTaskBase.stop();
			mTaskBase = null;
		}
		if (mParserMyCollects == null) mParserMyCollects = new ParserComments();
		mParserMyCollects.setInfo(mArticle.mId, offset);
		mTaskBase = new TaskBase(mAct, mParserMyCollects, mCommentFinishListener);
		mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void loadCommentOver() {

		// Example: with 10 of 25 comments shown the more button is enabled; with 25 of 25 it is
		// hidden.
		if (mCommentLayout.getChildCount() < mParserMyCollects.mTotal) {
			mCommentMore.setEnabled(true);
			mCommentMore.setText("加载更多");
		} else {
			mCommentMore.setVisibility(View.GONE);
		}

		// The "no comments" button is shown only when the host is EnterpriseArticleDetailActivity.
		if (mCommentLayout.getChildCount() == 0 && mAct instanceof EnterpriseArticleDetailActivity) {
			mCommentNothing.setVisibility(View.VISIBLE);
		}
	}

	private View getCommentView(Comment comment) {
		// Inflated without a parent; the caller adds it to mCommentLayout.
		View v = inflate(mAct, R.layout.item_comment, null);
		((TextView) v.findViewById(R.id.item_comment_user)).setText(comment.mNick);
		((TextView) v.findViewById(R.id.item_comment_date)).setText(Util.getDate(comment.mDate));
		final TextView content = (TextView) v.findViewById(R.id.item_comment_content);
		Button more = (Button) v.findViewById(R.id.item_comment_open);
		content.setText(comment.mContent);
		// The text and the expand button hold each other in their tags, so either one can find the
		// other.
		content.setTag(more);
		more.setTag(content);
		Drawable drawable = DownFile.getImg(1, comment.mIcon);
		View head = v.findViewById(R.id.item_comment_head);
		if (drawable == null) head.setBackgroundResource(R.drawable.default_comment);
		else head.setBackgroundDrawable(drawable);

		// show the expand button once the layout reveals the text is cut off
		content.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (content.getLineCount() >= 5 && content.getLayout().getEllipsisCount(4) > 0) {
						Button more = (Button) content.getTag();
						more.setVisibility(View.VISIBLE);
						more.setText("展开");
						more.setOnClickListener(mClickListener);
					}
				} catch (Exception e) {

				}
			}
		});
		changeCommSkin(v);
		return v;
	}

	public void updateKeyCount() {
		// The count is shown even when it is zero.
		mGoodCount.setText(mArticle.signCount + "");
		mGoodCount.setVisibility(View.VISIBLE);
	}

	/**
	 * Applies CONTENT_SIZE_CUR, in dip, to every TextView in the body; image views are left as
	 * they are. Call it after changing CONTENT_SIZE_CUR.
	 */
	public void updateContentSize() {
		View v;
		for (int i = 0, count = mContentLayout.getChildCount(); i < count; i++) {
			v = mContentLayout.getChildAt(i);
			if (v instanceof TextView) ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_DIP, CONTENT_SIZE_CUR);
		}
	}

	public long getArtId() {
		// Returns -1 when no article is bound.
		if (mArticle == null) return -1;
		return mArticle.mId;
	}

	/**
	 * Resets only the header and the body; comments are left in place.
	 */
	private void clear() {
		mHead.setBackgroundDrawable(null);
		mAuthor.setText(null);
		mDate.setText(null);
		mTitle.setText(null);
		mRemarkCount.setText(null);
		mContentLayout.removeAllViews();
		mCommentMore.setVisibility(View.GONE);
	}

	/**
	 * Y of the last ACTION_DOWN on the root, converted to the visible area by subtracting the
	 * scroll offset.
	 */
	private int mTouchY;
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mTouchY = (int) event.getY();
				mTouchY -= mScrollView.getScrollY();
			}
			return false;
		}

	};

	private View.OnTouchListener mTouchListener2 = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Any drag shows the scrollbar that setData hid and updates go-top at once,
				// without waiting for the poll.
				mScrollView.setVerticalScrollBarEnabled(true);
				mLastY = mScrollView.getScrollY();
				checkScroll(mLastY);
			}
			return false;
		}

	};

	private void checkScroll(int y) {
		// Go-top appears once the scroll passes one viewport height minus 40px; with a height of
		// 1500 it shows when y exceeds 1460.
		if (y > mScrollView.getHeight() - 40) mGoTop.setVisibility(View.VISIBLE);
		else mGoTop.setVisibility(View.GONE);
	}

	private void showSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	public void hideKeyBoard() {
		try {
			InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() may return null, and the resulting exception is ignored.
			imm.hideSoftInputFromWindow(mAct.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing pending messages first keeps attaching from starting a second loop alongside
		// the one the constructor posted.
		mHandler.removeMessages(10000);
		mHandler.sendEmptyMessage(10000);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the loop so it does not keep polling a detached view.
		mHandler.removeMessages(10000);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// With no article bound it only re-posts the message every 2 seconds.
		if (mArticle == null) {
			mHandler.sendEmptyMessageDelayed(10000, 2000);
			return true;
		}
		int y = mScrollView.getScrollY();

		// Triggers once the body's bottom edge is inside the viewport. For example, a bottom at
		// 3000 with y = 1600 leaves 1400, which is less than a height of 1500. The flag is set
		// even for domain ids 11111 and 11112, which never load comments.
		if (!mHasGetComment && mArticle.mContent != null && mContentLayout.getBottom() - y < mScrollView.getHeight()) {
			mHasGetComment = true;
			if (mArticle.mDomainId != 11111 && mArticle.mDomainId != 11112) loadComment(0);
		}
		// An unchanged scroll position skips checkScroll and only re-posts the message.
		if (mLastY == y) {
			mHandler.sendEmptyMessageDelayed(10000, 1000);
			return true;
		}
		checkScroll(y);
		mLastY = y;
		mHandler.sendEmptyMessageDelayed(10000, 1000);
		return true;
	}

	public void setIsInput(boolean b) {
		// Input mode hides the four action buttons, shows send and the dim overlay, and makes the
		// input multi-line with a 10dp left pad. Leaving it restores the buttons, the 23dp pad and
		// single-line input scrolled back to the start.
		if (b) {
			mRemarkLayout.setVisibility(GONE);
			mGoodLayout.setVisibility(GONE);
			mCollectLayout.setVisibility(GONE);
			mShareLayout.setVisibility(GONE);
			mCommentSend.setVisibility(VISIBLE);
			mBlack.setVisibility(VISIBLE);
			mCommentInput.setSingleLine(false);
			mCommentInput.setPadding(Util.dip2px(mAct, 10), mCommentInput.getPaddingTop(), mCommentInput.getPaddingRight(), mCommentInput.getPaddingBottom());
		} else {
			mRemarkLayout.setVisibility(VISIBLE);
			mGoodLayout.setVisibility(VISIBLE);
			mCollectLayout.setVisibility(VISIBLE);
			mShareLayout.setVisibility(VISIBLE);
			mCommentSend.setVisibility(GONE);
			mBlack.setVisibility(GONE);
			mCommentInput.setSingleLine(true);
			mCommentInput.setPadding(Util.dip2px(mAct, 23), mCommentInput.getPaddingTop(), mCommentInput.getPaddingRight(), mCommentInput.getPaddingBottom());
			mCommentInput.scrollTo(0, 0);
		}
	}

	private void share() {
		// The link carries the article id, with the domain id passed as circleId.
		String url = "http://www.article-share.example/cms/app/article?articleId=" + mArticle.mId
				+ "&circleId=" + mArticle.mDomainId;
		UMWeb web = new UMWeb(url);
		web.setTitle(mArticle.mTitle);//标题
		ShareImage thumb = getAImgThumb();
		// The thumbnail is added only when one of the article's images is already cached.
		if (thumb != null) {
			web.setThumb(new UMImage(mAct, thumb.mThumb));  //缩略图
		}
		web.setDescription(mArticle.mIntro);//描述

		ShareBoardConfig config = new ShareBoardConfig();
		config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
		config.setCancelButtonVisibility(false);
		config.setIndicatorVisibility(false);

		boolean bWeChat = UMShareAPI.get(mAct).isInstall(mAct, SHARE_MEDIA.WEIXIN);
		boolean bWeChatCircle = UMShareAPI.get(mAct).isInstall(mAct, SHARE_MEDIA.WEIXIN_CIRCLE);
		boolean bQQ = UMShareAPI.get(mAct).isInstall(mAct, SHARE_MEDIA.QQ);
		boolean bQZone = UMShareAPI.get(mAct).isInstall(mAct, SHARE_MEDIA.QZONE);

		ShareAction shareAction = new ShareAction(mAct).withMedia(web);
		// The display list is narrowed in only three exact install cases: both WEIXIN targets with
		// neither QQ target, QQ alone, or QZONE alone. Every other combination keeps the library's
		// default list.
		if (bWeChat && bWeChatCircle && !bQQ && !bQZone) {
			shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		} else if (!bWeChat && !bWeChatCircle && bQQ && !bQZone) {
			shareAction.setDisplayList(SHARE_MEDIA.QQ);
		} else if (!bWeChat && !bWeChatCircle && bQZone && !bQQ) {
			shareAction.setDisplayList(SHARE_MEDIA.QZONE);
		}
		shareAction.setCallback(mShareListener).open(config);
	}
}
