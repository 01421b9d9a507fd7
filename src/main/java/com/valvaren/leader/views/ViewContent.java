/*
 * Shows one article in a scrolling reader page: the header fields, a body split into text and
 * image views, an ad slot, a comment list and a bottom bar for like, collect, share and comment
 * input. setData resets the page and calls updateAritcle, which fills the header and builds the
 * body through updateContent. A Handler loop checks the scroll position once a second. It loads
 * the first comment page when the end of the body comes into view, and it shows or hides the
 * go-top button. Background tasks for comments, likes, collecting and sending report back through
 * listener fields. Most of these listeners drop results whose article id no longer matches
 * mArticle.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valvaren.leader.activity.EnterpriseArticleDetailActivity;
import com.valvaren.leader.activity.ReadActivity;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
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

/**
 * Acts as its own Handler.Callback, so the one-second scroll-polling loop in handleMessage runs on
 * the UI thread and can touch the views directly.
 */
public class ViewContent extends RelativeLayout implements Handler.Callback
{
	/**
	 * Holds the name of the skin last applied. changeSkin compares it with Util.mSkinName and does
	 * nothing while they are equal.
	 */
	public String mSkinName = "default";
	/**
	 * Body text size is static, so every instance shares it. The constructor reads it from the
	 * default preferences only while it is still 0, which means only the first instance loads it.
	 */
	public static int CONTENT_SIZE_CUR;

	public static final String CONFIG_CONTENT_SIZE = "content_size";
	public static final int CONTENT_SIZE_MIN = 13;
	public static final int CONTENT_SIZE_MAX = 26;
	public static final int CONTENT_SIZE_DEF = 18;
	/**
	 * This id is set on each body image view, so clicks on those images reach the CONTENT_IMG_ID
	 * case of the shared click listener.
	 */
	public static final int CONTENT_IMG_ID = 100000;
	
	/**
	 * Bodies longer than this many characters take the updateContent(false, false) branch in
	 * updateAritcle.
	 */
	private final static int MAX_PRE_LOAD = 800;

	private ReadActivity mAct;
	private Article mArticle;
	private View mHead, mScoreSign, mBottomLayout;
	private TextView mAuthor, mLv, mDate, mTitle, mDomain, mScore, mCommentLab;
	private LinearLayout mContentLayout, mCommentLayout, mLayoutRoot;
	private EditText mCommentInput;
	private Button mRemark, mGood, mCollect, mShare, mCommentMore, mGoTop, mCommentNothing, mCommentSend;
	private View mCommentIcon, mBlack;

	private ScrollView mScrollView;
	/**
	 * mTouchY is the last touch-down Y measured in the scroll view's visible area, not in content
	 * coordinates. mLastY is the scroll offset recorded at the last check.
	 */
	private int mLastY, mTouchY;
	private ParserComments mParserComments;
	/**
	 * mHasGetComment makes the first comment page load once per article. mHasShowAll records that
	 * updateContent has built the body.
	 */
	private boolean mHasGetComment, mHasShowAll;
	public boolean mIsShow;
	/**
	 * Holds the comment-loading task while it runs. The load-more click and loadComment use it so
	 * that only one load is active at a time.
	 */
	private TaskBase mTaskBase;
	private Handler mHandler;
	private ImageView mAd;

	// 评论项的字号和颜色
	public float mCommentNickS, mCommentDateS, mCommentContentS;
	public int mCommentNickC, mCommentDateC, mCommentContentC;


	private static final int[] AD_IDS = {R.drawable.ad, R.drawable.ad, R.drawable.ad};

	/**
	 * The Context must be a ReadActivity, because the cast here fails for any other Context and
	 * later code uses its mDragImage and activity services.
	 */
	public ViewContent(Context cxt)
	{
		super(cxt);
		mAct = (ReadActivity) cxt;
		inflate(cxt, R.layout.view_content, ViewContent.this);
		mHandler = new Handler(this);
		this.mRemark = (Button) this.findViewById(R.id.view_content_comment_remark);
		this.mGood = (Button) this.findViewById(R.id.view_content_good);
		this.mCollect = (Button) this.findViewById(R.id.view_content_collect);
		this.mShare = (Button) this.findViewById(R.id.view_content_share);
		this.mGoTop = (Button) this.findViewById(R.id.view_content_gotop);

		this.mScrollView = (ScrollView) this.findViewById(R.id.view_content_scrollview);
		this.mLayoutRoot = (LinearLayout) this.findViewById(R.id.view_content_scrollview_root);
		this.mHead = this.findViewById(R.id.view_content_head);
		this.mScoreSign = this.findViewById(R.id.view_content_score_sign);
		this.mBottomLayout = findViewById(R.id.view_content_bottom_layout);
		this.mAuthor = (TextView) this.findViewById(R.id.view_content_author);
		this.mLv = (TextView) this.findViewById(R.id.view_content_lv);
		this.mDate = (TextView) this.findViewById(R.id.view_content_date);
		this.mTitle = (TextView) this.findViewById(R.id.view_content_title);
		this.mDomain = (TextView) this.findViewById(R.id.view_content_domain);
		this.mScore = (TextView) this.findViewById(R.id.view_content_score);
		this.mCommentLab = (TextView) this.findViewById(R.id.view_content_comment_lab);
		this.mContentLayout = (LinearLayout) this.findViewById(R.id.view_content_layout);
		this.mAd = (ImageView) this.findViewById(R.id.view_content_ad);
		this.mBlack = this.findViewById(R.id.view_content_black);
		Util.setRealSize(mAd, 176);

		this.mCommentIcon = this.findViewById(R.id.view_content_comment_icon);
		this.mCommentInput = (EditText) this.findViewById(R.id.view_content_comment_input);
		this.mCommentSend = (Button) this.findViewById(R.id.view_content_comment_send);
		this.mCommentMore = (Button) this.findViewById(R.id.view_content_comment_more);
		this.mCommentNothing = (Button) this.findViewById(R.id.view_content_comment_nothing);
		this.mCommentLayout = (LinearLayout) this.findViewById(R.id.view_content_comment_layout);

		this.mRemark.setOnClickListener(mClickListener);
		this.mCollect.setOnClickListener(mClickListener);
		this.mGood.setOnClickListener(mClickListener);
		this.mShare.setOnClickListener(mClickListener);
		this.mGoTop.setOnClickListener(mClickListener);
		this.mCommentSend.setOnClickListener(mClickListener);
		this.mCommentMore.setOnClickListener(mClickListener);
		this.mCommentNothing.setOnClickListener(mClickListener);
		this.mBlack.setOnClickListener(mClickListener);

		// The root view records where each touch went down and also takes clicks. The click case
		// uses that position to page the scroll view when the user taps its top or bottom third.
		this.mLayoutRoot.setOnTouchListener(mRootTouchListener);
		this.mLayoutRoot.setOnClickListener(mClickListener);
		this.mScrollView.setOnTouchListener(mScrollTouchListener);

		if (CONTENT_SIZE_CUR == 0)
		{
			CONTENT_SIZE_CUR = PreferenceManager.getDefaultSharedPreferences(mAct.getApplication().getApplicationContext()).getInt(CONFIG_CONTENT_SIZE, CONTENT_SIZE_DEF);
		}
		// The body layout is still empty at this point, so this call resizes nothing. The stored
		// size takes effect once getContentTextView builds the text views.
		updateContentSize();
		// Starts the polling loop. handleMessage re-posts message 10000 after each run, so this
		// single message keeps the loop going.
		mHandler.sendEmptyMessage(10000);
		mCommentInput.addTextChangedListener(mTextWatcher);

		// Guests get no bottom bar, which removes the like, collect, share and comment-input
		// controls.
		if (Util.mIsGuest)
		{
			mBottomLayout.setVisibility(GONE);
		}
	}

	/**
	 * Puts the page into a read-only state. It hides the comment input, the comment list and every
	 * action button, and the caption views under the remark and like buttons follow those buttons'
	 * visibility.
	 */
	public void hideInputLayout()
	{
		this.mCommentInput.setVisibility(View.GONE);
		this.mCommentSend.setVisibility(View.GONE);
		this.mCommentIcon.setVisibility(View.GONE);
		this.mCommentLayout.setVisibility(View.GONE);

		this.mRemark.setVisibility(View.GONE);
		this.mGood.setVisibility(View.GONE);
		findViewById(R.id.view_content_comment_remark_word).setVisibility(mRemark.getVisibility());
		findViewById(R.id.view_content_good_word).setVisibility(mGood.getVisibility());
		this.mCollect.setVisibility(View.GONE);
		this.mShare.setVisibility(View.GONE);

		this.mCommentLab.setVisibility(View.GONE);
		this.mCommentNothing.setVisibility(View.GONE);
		this.mCommentLayout.setVisibility(View.GONE);
		mLv.setVisibility(INVISIBLE);
		mScoreSign.setVisibility(GONE);
		mDomain.setVisibility(View.GONE);
		mScoreSign.setVisibility(GONE);
	}

	private TextWatcher mTextWatcher = new TextWatcher()
	{

		@Override
		public void afterTextChanged(Editable s)
		{
			// The send button is enabled only while the input holds something other than
			// whitespace, which matches the trim check done again on click.
			if (mCommentInput.getText().toString().trim().isEmpty())
			{
				mCommentSend.setEnabled(false);
			}
			else
			{
				mCommentSend.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

	};

	private OnClickListener mClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Uses the number of comment views already shown as the offset for the next page. The
			// guard ignores taps while a load is still running.
			case R.id.view_content_comment_more:
				if (mTaskBase == null)
				{
					loadComment(mCommentLayout.getChildCount());
				}
				break;

			case R.id.view_content_comment_send:
				if (Util.needLogin(mAct))
				{
					return;
				}
				String comment = mCommentInput.getText().toString().trim();
				if (comment.length() == 0)
				{
					Util.ShowToast(mAct, "请输入内容");
					return;
				}
				// Input and send stay disabled until mSendFinishListener runs, which blocks a
				// second post of the same text.
				mCommentSend.setEnabled(false);
				mCommentInput.setEnabled(false);

				NParserSendComment comm = new NParserSendComment();
				comm.setInfo(mArticle.mId, comment);
				TaskPostBase t = new TaskPostBase(comm, mSendFinishListener);
				t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				hideKeyBoard();
				break;

			case R.id.item_comment_open:
				TextView content = (TextView) v.getTag();
				Button open = (Button) v;
				// Switches the comment between 5 visible lines and 50 and changes the label to
				// match. The button reaches its content view through the tag that getCommentView
				// set.
				if (open.getText().toString().equals("收起"))
				{
					content.setMaxLines(5);
					open.setText("展开");
				}
				else
				{
					content.setMaxLines(50);
					open.setText("收起");
				}

				break;

			case R.id.view_content_gotop:
				mScrollView.scrollTo(0, 0);
				mGoTop.setVisibility(View.GONE);
				break;

			case R.id.view_content_scrollview_root:
				// mTouchY plus the scroll offset gives the tap position in content coordinates.
				// Taps below the article body, in the comments or ad area, do not page.
				if (mTouchY + mScrollView.getScrollY() > mContentLayout.getBottom())
				{
					return;
				}
				int h = mScrollView.getHeight();
				// Example with a viewport height h of 900: a tap above 300 scrolls up by 870 and a
				// tap below 600 scrolls down by 870. The 30-pixel overlap keeps a strip of the
				// previous screen in view.
				if (mTouchY < h / 3)
				{
					mScrollView.scrollBy(0, 30 - h);
				}
				else if (mTouchY > h - h / 3)
				{
					mScrollView.scrollBy(0, h - 30);
				}
				mLastY = mScrollView.getScrollY();
				checkScroll(mLastY);

				break;

			case R.id.view_content_good:
				if (Util.needLogin(mAct))
				{
					return;
				}

				// No request is sent once the user's like count has reached zero.
				if (UserTool.KEY_COUNT == 0)
				{
					Util.ShowToast(mAct, "您的“点赞”已经用完了！");
					return;
				}
				ParserSignArt sign = new ParserSignArt();
				sign.setInfo(mArticle);
				TaskBase g = new TaskBase(mAct, sign, mSignFinishListener);
				g.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				break;

			case R.id.view_content_collect:
				ParserCollectArt collect = new ParserCollectArt();
				collect.setInfo(mArticle);
				TaskBase c = new TaskBase(mAct, collect, mCollectFinishListener);
				c.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				break;

			case R.id.view_content_share:
				share();
				break;

			case R.id.view_content_comment_nothing:
				if (Util.mHasLogin)
				{
					mCommentInput.requestFocus();
					showSoftInput(mCommentInput);
				}
				break;

			case R.id.view_content_comment_remark:
				mScrollView.scrollTo(0, mCommentLab.getTop());
				break;

			case CONTENT_IMG_ID:
				// The image view's tag holds the image id. Its cached drawable opens in the
				// activity's drag-image viewer, and nothing happens if the image is not cached.
				Drawable d = DownFile.getImg(2, v.getTag().toString());
				if (d != null)
				{
					mAct.mDragImage.setVisibility(View.VISIBLE);
					mAct.mDragImage.setImage(d);
				}

				break;

			case R.id.view_content_black:
				hideKeyBoard();
				break;

			default:
				break;
			}
		}
	};

	private TaskBase.OnTaskFinishListener mCollectFinishListener = new TaskBase.OnTaskFinishListener()
	{
		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser)
		{
			// A nonzero result shows a failure toast. A result for an article other than the one
			// now shown is dropped without changing the button.
			ParserCollectArt p = (ParserCollectArt) parser;
			if (result != 0)
			{
				Util.ShowToast(mAct, "操作失败！");
				return;
			}
			if (p.mArticle.mId != mArticle.mId)
			{
				return;
			}

			// Picks the toast from mArticle.mIsCollect as it is after the task has finished, and
			// then redraws the button from that same flag.
			if (mArticle.mIsCollect)
			{
				Util.ShowToast(mAct, "收藏成功");
			}
			else
			{
				Util.ShowToast(mAct, "取消收藏成功");
			}

			updateCollectBtn();
		}
	};

	private TaskBase.OnTaskFinishListener mSignFinishListener = new TaskBase.OnTaskFinishListener()
	{
		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser)
		{
			// On failure the server message is shown when it is present, and a generic failure
			// toast is shown otherwise.
			if (result != 0)
			{
				String msg = ((ParserSignArt) parser).mMsg;
				if (msg == null || msg.length() == 0)
				{
					Util.ShowToast(mAct, "操作失败！");
				}
				else
				{
					Util.ShowToast(mAct, msg);
				}
				return;
			}
			mArticle.mHasSign = true;
			Util.ShowToast(mAct, "点赞成功！");

			// Copies the new like count from the parser and updates the like button's number and
			// background.
			mArticle.signCount = ((ParserSignArt) parser).signCount;
			updateKeyCount();
			updateGoodBtn();
		}
	};

	private TaskBase.OnTaskFinishListener mCommentFinishListener = new TaskBase.OnTaskFinishListener()
	{
		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser)
		{
			// Clears the running task first, so the load-more click can start a new load whatever
			// this result turns out to be.
			mTaskBase = null;
			// A nonzero result or a true isStop adds no views and only refreshes the load-more
			// button.
			if (result != 0 || isStop)
			{
				loadCommentOver();
				return;
			}
			ParserComments p = (ParserComments) parser;

			if (p.mId != mArticle.mId)
				return;

			// Offset 0 is a fresh first page, so it replaces any comments already shown. Later
			// pages are appended below them.
			if (p.mOffset == 0)
			{
				mCommentLayout.removeAllViews();
			}

			for (int i = 0; i < p.mComments.size(); i++)
			{
				mCommentLayout.addView(getCommentView(p.mComments.get(i)));
			}
			loadCommentOver();
			// The server's total replaces the article's comment count shown on the remark button.
			mArticle.mRemark = p.mTotal;
			updateRemark();
		}
	};

	private TaskPostBase.OnTaskPostFinishListener mSendFinishListener = new TaskPostBase.OnTaskPostFinishListener()
	{
		@Override
		public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser)
		{
			// Input and send are enabled again before the result is checked, so the user can retry
			// after a failure.
			mCommentSend.setEnabled(true);
			mCommentInput.setEnabled(true);
			NParserSendComment p = (NParserSendComment) parser;
			if (result != 0)
			{
				Util.ShowToast(mAct, p.mMsg);
				return;
			}
			if (p.mActId != mArticle.mId)
			{
				return;
			}
			
			mCommentInput.setText(null);
			
			// Builds the new comment locally from the parser's content and the current user,
			// instead of reloading the list. It goes in at index 0 so it appears at the top.
			Comment com = new Comment();
			com.mArtId = mArticle.mId;
			com.mContent = p.mContent;
			com.mDate = System.currentTimeMillis();
			com.mNick = UserTool.mUser.mNick;
			com.mIcon =UserTool.mUser. mIcon;
			mCommentLayout.addView(getCommentView(com), 0);
			mArticle.mRemark++;
			mCommentNothing.setVisibility(View.GONE);
			updateRemark();
		}
	};

	private OnTouchListener mRootTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Only touch-down is recorded. Returning false lets the same event go on to the click
			// and scroll handling.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				// The root layout scrolls with its content, so event Y is in content coordinates.
				// Subtracting the scroll offset gives the position inside the visible viewport.
				mTouchY = (int) event.getY() - mScrollView.getScrollY();
			}
			return false;
		}
	};

	private OnTouchListener mScrollTouchListener = new OnTouchListener()
	{
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Shows the scrollbar once the user drags. setData hides it, so a newly loaded article
			// shows no scrollbar until it is moved.
			if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				mScrollView.setVerticalScrollBarEnabled(true);
				mLastY = mScrollView.getScrollY();
				checkScroll(mLastY);
			}
			return false;
		}
	};

	/** 设置要显示的文章 **/
	public void setData(Article article)
	{
		// Applies any skin change before the new article is drawn, so text colors and the cached
		// comment styles are current.
		changeSkin();
		mArticle = article;
		mContentLayout.removeAllViews();
		mCommentLayout.removeAllViews();
		// Reset here so the polling loop loads the first comment page for the new article.
		mHasGetComment = false;
		mCommentInput.setText(null);

		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.scrollTo(0, 0);

		// A null article leaves the page cleared, with no content, comments or ad.
		if (mArticle != null)
		{
			mHasShowAll = false;
			updateAritcle(false);

			// 获得广告相关信息
			if(ReadActivity.HIDE_AD==1){
			if(mArticle.clubId !=null){
			OkHttpUtils.get().url("http://203.0.113.1:8001/article/ad")
					.addParams("clubId", mArticle.clubId)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {

						}

						@Override
						public void onResponse(String response, int id) {
							// The response must hold a data object with articleId and nextAdUrl. A
							// parse failure only prints the stack trace and leaves the ad as it
							// was.
							try {
								JSONObject object = new JSONObject(response);
								JSONObject data = object.getJSONObject("data");
								// 获得 articleId nextAdUrl
								String articleId = data.getString("articleId");
								String nextAdUrl = data.getString("nextAdUrl");
								// The randomly picked local drawable serves as both placeholder
								// and error image while the remote ad image loads.
								int imgId = AD_IDS[new Random(System.currentTimeMillis()).nextInt(3)];
								if (getContext() != null) {
									GlideUtils.setRectImage(getContext(), "http://203.0.113.2" + nextAdUrl, imgId, imgId, mAd);
								}
								// Tapping the ad opens the detail screen for the returned
								// articleId, with circleId set to 0.
								mAd.setOnClickListener(view -> {
									Intent intent = new Intent(getContext(), EnterpriseArticleDetailActivity.class);
									intent.putExtra("articleId", articleId);
									intent.putExtra("circleId", "0");
									getContext().startActivity(intent);
								});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

			}}
			else {
				int imgId = AD_IDS[new Random(System.currentTimeMillis()).nextInt(3)];
				mAd.setBackgroundResource(imgId);
			}
			// Articles in the PAPER_ID domain get no bottom action bar.
			if (mArticle.mDomainId == Domain.PAPER_ID)
			{
				mBottomLayout.setVisibility(GONE);
			}
		}
	}

	/**
	 * Returns the first image in the comma-separated list whose file is already downloaded,
	 * together with its path. It returns null when there is no image or none is cached. For
	 * example, with "a,,b" where only b is cached, the empty entry is skipped and b is returned.
	 */
	public ShareImage getAImgThumb() {
		// 检查正文是否包含图片，获取第一张不为空的图片
		// 正文中图片根据特定符号隔开
		if (mArticle.mImg != null && mArticle.mImg.length() > 0) {
			String[] images = mArticle.mImg.split(",");
			for (int i = 0; i < images.length; i++) {
				if (images[i] != null && images[i].length() > 0) {
					// 检查图片是否下载下来了
					Bitmap bitmap = DownFile.getImgFromFile(2, images[i], 120);
					if (bitmap != null) {
						return new ShareImage(DownFile.getPath(2, images[i]), bitmap);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Called when a download finishes. Type 2 is an article image, and it rebuilds the whole
	 * article if that URL appears in mImg. Type 1 is a head icon, and only the author icon is
	 * refreshed.
	 */
	public void updateContentImg(DownFile down)
	{
		if (down.mType == 2)
		{
			if (mArticle.mImg != null && mArticle.mImg.length() > 0 && mArticle.mImg.indexOf(down.mUrl) >= 0)
			{
				updateAritcle(false);
			}
		}
		else if (down.mType == 1)
		{
			if (down.mUrl.equals(mArticle.mAuthorIcon))
			{
				updateImg();
			}
		}
	}

	public void updateAritcle(boolean scrollbarShow)
	{
		// clear empties the header and body before anything is filled in. If the content is null,
		// only the title is set and every other field stays blank.
		hideKeyBoard();
		clear();
		mTitle.setText(mArticle.mTitle);
		if (mArticle.mContent == null)
		{
			return;
		}
		updateImg();
		mAuthor.setText(mArticle.mAuthorNick);
		// Paper-domain articles show no level, the bare domain name and their preformatted date
		// string. Other articles show the level, a prefixed domain and a date formatted from the
		// timestamp.
		if (mArticle.mDomainId == Domain.PAPER_ID)
		{
			mLv.setText("");
			mDomain.setText(mArticle.mDomain);
			mDate.setText(mArticle.mDateStr);
		}
		else
		{
			mLv.setText(mArticle.mAuthorLv + "级");
			mDomain.setText("领域：" + mArticle.mDomain);
			mDate.setText(Util.mFormat.format(new Date(mArticle.mDate)));
		}

		// The score and its sign are made INVISIBLE rather than GONE when the score is 0 or less,
		// so the header layout keeps its spacing.
		if (mArticle.mScore > 0)
		{
			mScore.setVisibility(View.VISIBLE);
			mScoreSign.setVisibility(View.VISIBLE);
			mScore.setText(mArticle.mScore + "");
		}
		else
		{
			mScore.setVisibility(View.INVISIBLE);
			mScoreSign.setVisibility(View.INVISIBLE);
		}

		updateRemark();
		updateKeyCount();
		updateContentSize();
		// Example: a 1200-character body on an article not yet fully built takes the first branch.
		// A 500-character body, or any body once mHasShowAll is true, takes the second.
		if (mArticle.mContent.length() > MAX_PRE_LOAD && !mHasShowAll)
		{
			updateContent(false, false);
		}
		else
		{
			updateContent(true, scrollbarShow);
		}

		// Scrolls back to the top after rebuilding, because a rebuild after an image download
		// replaces every body view.
		mScrollView.scrollTo(0, 0);
		mGoTop.setVisibility(View.GONE);

		updateCollectBtn();
		updateGoodBtn();
	}

	private void updateGoodBtn()
	{
		if (mArticle.mIsLike)
		{
			mGood.setBackgroundResource(R.drawable.btn_good_2);
			mGood.setEnabled(false);
		}
		else
		{
			mGood.setBackgroundResource(R.drawable.btn_good_1);
			mGood.setEnabled(true);
		}
	}

	private void updateCollectBtn()
	{
		if (mArticle.mIsCollect)
		{
			mCollect.setBackgroundResource(R.drawable.btn_mark_2);
		}
		else
		{
			mCollect.setBackgroundResource(R.drawable.btn_mark_1);
		}
	}

	public void updateRemark()
	{
		mRemark.setText(mArticle.mRemark + "");
	}

	/**
	 * Rebuilds the body views from scratch. Article images may be listed in mImg and can also be
	 * embedded in the text as ${id} markers.
	 */
	@SuppressWarnings("deprecation")
	private void updateContent(boolean showAll, boolean scrollbarShow)
	{
		if (mArticle.mContent == null || mArticle.mContent.length() == 0)
		{
			return;
		}

		mHasShowAll = true;
		mContentLayout.removeAllViews();
		// Before the first layout pass the width is 0, so the screen width minus 32dp is used
		// instead.
		int width = mContentLayout.getWidth();
		if (width <= 0)
		{
			width = getResources().getDisplayMetrics().widthPixels - Util.dip2px(mAct, 32);
		}

		if (mArticle.mImg != null && mArticle.mImg.length() > 0)
		{
			// A single image that is not referenced in the text is shown above the body, so it
			// still appears once.
			if (mArticle.mImg.indexOf(',') < 0 && mArticle.mContent.indexOf(mArticle.mImg) < 0)
			{
				mContentLayout.addView(getContentImageView(mArticle.mImg, width, true));
			}
			// Asks the icon task to download every listed image. When one finishes,
			// updateContentImg rebuilds the article so the placeholders are replaced by the real
			// images.
			if (Util.mHasNet)
			{
				String[] images = mArticle.mImg.split(",");
				for (int i = 0; i < images.length; i++)
				{
					if (images[i] != null && images[i].length() > 0)
					{
						IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_ART_IMG, DownFile.OWNER_READ, images[i]));
					}
				}
			}
		}

		// 正文中的图片以 ${图片} 的形式嵌入
		int end, start, lastPos = 0;
		// Splits the text at ${id} markers. Example: "ab${x}cd" gives the text "ab", the image x
		// and the text "cd". An unclosed "${" leaves the rest as plain text.
		while (lastPos < mArticle.mContent.length())
		{
			start = mArticle.mContent.indexOf("${", lastPos);
			if (start < 0)
			{
				addTextView(mArticle.mContent.substring(lastPos));
				break;
			}
			end = mArticle.mContent.indexOf("}", start);
			if (end < 0)
			{
				addTextView(mArticle.mContent.substring(lastPos));
				break;
			}
			// An empty marker "${}" has end minus start equal to 2. It is dropped, and the text
			// before it is kept.
			if (end - start <= 2)
			{
				addTextView(mArticle.mContent.substring(lastPos, start));
				lastPos = end + 1;
				continue;
			}
			
			addTextView(mArticle.mContent.substring(lastPos, start));
			String img = mArticle.mContent.substring(start + 2, end);
			mContentLayout.addView(getContentImageView(img, width, true));
			lastPos = end + 1;
		}
	}

	private void addTextView(String text)
	{
		TextView view = getContentTextView(text);
		if (view != null)
		{
			mContentLayout.addView(view);
		}
	}

	/**
	 * Returns null for null or empty text, so addTextView skips the blank segments between
	 * adjacent markers.
	 */
	private TextView getContentTextView(String content)
	{
		if (content == null || content.length() == 0)
		{
			return null;
		}
		TextView view = new TextView(mAct);
		view.setTextColor(0xff3E3E3E);
		view.setTextSize(CONTENT_SIZE_CUR);
		view.setText(content);

		view.setPadding(0, 0, 0, 0);
		view.setLineSpacing(Util.dip2px(mAct, 8), 1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, Util.dip2px(mAct, 4));
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Uses a grey placeholder at half the width until the image is in the cache. A cached image
	 * becomes a clickable view tagged with its id.
	 */
	private View getContentImageView(String id, int width, boolean hasImgCache)
	{
		if (!hasImgCache)
		{
			return getEmptyImageView(width);
		}

		Drawable img = DownFile.getImg(2, id);

		if (img == null)
		{
			return getEmptyImageView(width);
		}


		// Keeps the aspect ratio at the given width. Example: width 1000 with a 400x300 image
		// gives a height of 750.
		int h = width * img.getIntrinsicHeight() / img.getIntrinsicWidth();
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, h);
		param.setMargins(0, 0, 0, Util.dip2px(mAct, 12));

		View v = new View(mAct);
		v.setId(CONTENT_IMG_ID);
		v.setLayoutParams(param);
		v.setBackgroundDrawable(img);
		v.setTag(id);
		v.setOnClickListener(mClickListener);
		return v;
	}

	private View getEmptyImageView(int width)
	{
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, width / 2);
		param.setMargins(0, 0, 0, Util.dip2px(mAct, 12));

		View v = new View(mAct);
		v.setLayoutParams(param);
		v.setBackgroundResource(R.drawable.default_shop_pic);
		return v;
	}

	/**
	 * Marks the page visible. After 800 ms, if it is still visible and the body has not been
	 * built, the full body is built with the scrollbar enabled.
	 */
	public void showMe()
	{
		mIsShow = true;
		mHead.postDelayed(new Runnable()
		{
			public void run()
			{
				if (mIsShow && !mHasShowAll)
				{
					updateContent(true, true);
				}
			}
		}, 800);
	}

	public void updateImg()
	{
		if (mArticle == null)
			return;

		// Shows the cached author icon or the default head image. It also requests the icon
		// download so updateContentImg can refresh the head once it arrives.
		Drawable img = DownFile.getImg(1, mArticle.mAuthorIcon);
		if (img == null)
		{
			mHead.setBackgroundResource(R.drawable.default_comment);
		}
		else
		{
			mHead.setBackgroundDrawable(img);
		}

		if (Util.mHasNet && mArticle.mAuthorIcon != null && mArticle.mAuthorIcon.length() > 0)
		{
			IconDownTask.getInstance().loadFile(new DownFile(DownFile.TYPE_HEAD, DownFile.OWNER_READ, mArticle.mAuthorIcon));
		}
	}

	private void clear()
	{
		this.mHead.setBackgroundDrawable(null);
		this.mScoreSign.setVisibility(View.INVISIBLE);
		this.mAuthor.setText(null);
		this.mLv.setText(null);
		this.mDate.setText(null);
		this.mTitle.setText(null);
		this.mDomain.setText(null);
		this.mScore.setText(null);
		this.mRemark.setText(null);
		this.mContentLayout.removeAllViews();
		this.mCommentMore.setVisibility(View.GONE);
	}

	/**
	 * Does nothing without a network. Otherwise it shows the disabled loading button, stops any
	 * task that is still running and reuses one parser to fetch the page that starts at offset.
	 */
	private void loadComment(int offset)
	{
		if (!Util.mHasNet)
		{
			return;
		}
		this.mCommentNothing.setVisibility(View.GONE);
		this.mCommentMore.setVisibility(View.VISIBLE);
		this.mCommentMore.setEnabled(false);
		this.mCommentMore.setText("正在加载...");
		if (mTaskBase != null)
		{
			mTaskBase.stop();
			mTaskBase = null;
		}
		if (mParserComments == null)
		{
			mParserComments = new ParserComments();
		}
		mParserComments.setInfo(mArticle.mId, offset);
		mTaskBase = new TaskBase(mAct, mParserComments, mCommentFinishListener);
		mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The load-more button stays available while fewer comments are shown than the server's total.
	 * The empty-list button shows when no comments were loaded.
	 */
	private void loadCommentOver()
	{
		if (mCommentLayout.getChildCount() < mParserComments.mTotal)
		{
			mCommentMore.setEnabled(true);
			mCommentMore.setText("加载更多");
		}
		else
		{
			mCommentMore.setVisibility(View.GONE);
		}
		if (mCommentLayout.getChildCount() == 0)
		{
			mCommentNothing.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Item views are inflated with no parent. The content view and its open button point to each
	 * other through their tags, which the click listener depends on.
	 */
	private View getCommentView(Comment comment)
	{
		View view = inflate(mAct, R.layout.item_comment, null);
		TextView name = (TextView) view.findViewById(R.id.item_comment_user);
		name.setText(comment.mNick);

		TextView date = (TextView) view.findViewById(R.id.item_comment_date);
		date.setText(Util.getDate(comment.mDate));

		final TextView content = (TextView) view.findViewById(R.id.item_comment_content);
		final Button open = (Button) view.findViewById(R.id.item_comment_open);
		content.setText(comment.mContent);
		content.setTag(open);
		open.setTag(content);

		Drawable img = DownFile.getImg(1, comment.mIcon);
		View view2 = view.findViewById(R.id.item_comment_head);

		if (img == null)
		{
			view2.setBackgroundResource(R.drawable.default_comment);
		}
		else
		{
			view2.setBackgroundDrawable(img);
		}
		// Runs after layout so the line count is known. Example: a comment that fills 5 lines with
		// an ellipsis on line index 4 gets a visible expand button. Any exception is ignored and
		// leaves the button as the layout set it.
		content.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (content.getLineCount() >= 5 && content.getLayout().getEllipsisCount(4) > 0)
					{
						Button b = (Button) content.getTag();
						b.setVisibility(View.VISIBLE);
						b.setText("展开");
						b.setOnClickListener(mClickListener);
					}
				}
				catch (Exception e)
				{
				}
			}
		});

		// Applies the cached skin colors and sizes. It has no effect until changeSkin has set the
		// nick color.
		changeCommSkin(view);
		return view;
	}

	public void updateKeyCount()
	{
		mGood.setText(mArticle.signCount + "");
	}

	/**
	 * Applies the shared size to every text view already in the body. Image views are skipped.
	 */
	public void updateContentSize()
	{
		for (int i = 0; i < mContentLayout.getChildCount(); i++)
		{
			View v = mContentLayout.getChildAt(i);
			if (v instanceof TextView)
			{
				((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_DIP, CONTENT_SIZE_CUR);
			}
		}
	}

	/**
	 * Returns -1 when no article is set.
	 */
	public long getArtId()
	{
		if (mArticle == null)
			return -1;
		return mArticle.mId;
	}

	/**
	 * Example: with a viewport height of 900, the go-top button shows once the scroll offset
	 * passes 860.
	 */
	private void checkScroll(int scrollY)
	{
		if (scrollY > mScrollView.getHeight() - 40)
		{
			mGoTop.setVisibility(View.VISIBLE);
		}
		else
		{
			mGoTop.setVisibility(View.GONE);
		}
	}

	private void showSoftInput(View view)
	{
		InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	public void hideKeyBoard()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can be null when no view has focus. The exception that follows is
			// ignored and the keyboard is left as it is.
			imm.hideSoftInputFromWindow(mAct.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Removes any pending message first, so attaching again does not run two polling loops at
		// once.
		mHandler.removeMessages(10000);
		mHandler.sendEmptyMessage(10000);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		mHandler.removeMessages(10000);
		super.onDetachedFromWindow();
	}

	// 每隔一秒判断一次是否滑动到底部
	@Override
	public boolean handleMessage(Message msg)
	{
		// With no article set, the loop waits 2 seconds and checks again instead of stopping.
		if (mArticle == null)
		{
			mHandler.sendEmptyMessageDelayed(10000, 2000);
			return true;
		}
		int y = mScrollView.getScrollY();
		if (!mHasGetComment && mArticle.mContent != null)
		{
			// Triggers once the bottom of the body is less than a viewport height below the scroll
			// offset, meaning the end of the body is on screen.
			if (mContentLayout.getBottom() - y < mScrollView.getHeight())
			{
				mHasGetComment = true;
				// Articles with these two domain ids get no comment load, but the flag is still
				// set so the check does not repeat.
				if (mArticle.mDomainId != 11111 && mArticle.mDomainId != 11112)
					loadComment(0);
			}
		}
		// If the offset has not moved since the last check, the go-top button is left as it is and
		// the loop simply re-posts itself.
		if (mLastY == y)
		{
			mHandler.sendEmptyMessageDelayed(10000, 1000);
			return true;
		}

		checkScroll(y);

		mLastY = y;
		mHandler.sendEmptyMessageDelayed(10000, 1000);
		return true;
	}

	public void changeSkin()
	{
		if (Util.mSkinName == null || Util.mSkinName.equals(mSkinName))
		{
			return;
		}
		mSkinName = Util.mSkinName;
		
		// if you change setting value of "mCommentNickS/C", such as
		// mCommentNickC, you should change skin of comment item at the same
		// time.
		mAuthor.setTextColor(Util.getSkinColor("read", "txt_authName", 0));
		mAuthor.setTextSize(Util.getSkinSize("read", "txt_authName", 1));
		mDate.setTextColor(Util.getSkinColor("read", "txt_date", 0));
		mTitle.setTextColor(Util.getSkinColor("read", "txt_title", 0));
		mTitle.setTextSize(Util.getSkinSize("read", "txt_title", 1));
		mDomain.setTextColor(Util.getSkinColor("read", "txt_domain", 0));
		mDomain.setTextSize(Util.getSkinSize("read", "txt_domain", 1));
		mScore.setTextColor(Util.getSkinColor("read", "txt_num", 0));
		mScore.setTextSize(Util.getSkinSize("read", "txt_num", 1));
		mDomain.setTextColor(Util.getSkinColor("read", "txt_content", 0));
		mCommentLab.setTextColor(Util.getSkinColor("read", "txt_commentLab", 0));
		mCommentLab.setTextSize(Util.getSkinSize("read", "txt_commentLab", 1));
		mCommentInput.setBackgroundDrawable(Util.getSkinImg(mAct, "read", "commentInput", 0));

		mCommentSend.setBackgroundDrawable(Util.getSkinImg(mAct, "read", "commentSubmit", 0));
		mRemark.setBackgroundDrawable(Util.getSkinBtn(mAct, "mainList", "btn_send", 0, 1));
		mGood.setBackgroundDrawable(Util.getSkinBtn(mAct, "read", "btn_good", 0, 1));
		mCollect.setBackgroundDrawable(Util.getSkinBtn(mAct, "read", "btn_del", 0, 1));

		// Saves the comment item styles in fields, so items built later by getCommentView match
		// those restyled below.
		mCommentNickC = Util.getSkinColor("read", "commentNick", 0);
		mCommentNickS = Util.getSkinSize("read", "commentNick", 1);

		mCommentDateC = Util.getSkinColor("read", "commentDate", 0);
		mCommentDateS = Util.getSkinSize("read", "commentDate", 1);

		mCommentContentC = Util.getSkinColor("read", "commentContent", 0);
		mCommentContentS = Util.getSkinSize("read", "commentContent", 1);
		for (int i = 0; i < mCommentLayout.getChildCount(); i++)
		{
			View v = mCommentLayout.getChildAt(i);
			changeCommSkin(v);
		}
	}

	private void changeCommSkin(View v)
	{
		// A nick color of 0 means changeSkin has not run yet, so the item keeps the colors and
		// sizes from its layout.
		if (mCommentNickC == 0)
		{
			return;
		}
		TextView t;
		t = (TextView) v.findViewById(R.id.item_comment_user);
		t.setTextColor(mCommentNickC);
		t.setTextSize(mCommentNickS);
		t = (TextView) v.findViewById(R.id.item_comment_date);
		t.setTextColor(mCommentDateC);
		t.setTextSize(mCommentDateS);
		t = (TextView) v.findViewById(R.id.item_comment_content);
		t.setTextColor(mCommentContentC);
		t.setTextSize(mCommentContentS);
	}

	/**
	 * true switches the bar into typing mode. The action buttons and icon hide, the send button
	 * and the dimming view show, and the input becomes multi-line. false restores the single-line
	 * bar and scrolls the input text back to its start.
	 */
	public void setIsInput(boolean b)
	{
		if(b)
		{
			mRemark.setVisibility(View.GONE);
			mGood.setVisibility(View.GONE);
			findViewById(R.id.view_content_comment_remark_word).setVisibility(mRemark.getVisibility());
			findViewById(R.id.view_content_good_word).setVisibility(mGood.getVisibility());
			mCollect.setVisibility(View.GONE);
			mShare.setVisibility(View.GONE);
			mCommentIcon.setVisibility(View.GONE);
			mCommentSend.setVisibility(View.VISIBLE);
			mBlack.setVisibility(View.VISIBLE);

			mCommentInput.setSingleLine(false);
			// The left padding is 10dp while mCommentIcon is hidden and 23dp while it is visible.
			mCommentInput.setPadding(Util.dip2px(mAct, 10), mCommentInput.getPaddingTop(), mCommentInput.getPaddingRight(), mCommentInput.getPaddingBottom());
		}
		else
		{
			mRemark.setVisibility(View.VISIBLE);
			mGood.setVisibility(View.VISIBLE);
			findViewById(R.id.view_content_comment_remark_word).setVisibility(mRemark.getVisibility());
			findViewById(R.id.view_content_good_word).setVisibility(mGood.getVisibility());
			mCollect.setVisibility(View.VISIBLE);
			mShare.setVisibility(View.VISIBLE);
			mCommentIcon.setVisibility(View.VISIBLE);
			mCommentSend.setVisibility(View.GONE);
			mBlack.setVisibility(View.GONE);

			mCommentInput.setSingleLine(true);
			mCommentInput.setPadding(Util.dip2px(mAct, 23), mCommentInput.getPaddingTop(), mCommentInput.getPaddingRight(), mCommentInput.getPaddingBottom());
			mCommentInput.scrollTo(0, 0);
		}
	}
	/**
	 * Every callback is empty, so the share result has no effect on this view.
	 */
	private UMShareListener mShareListener = new UMShareListener()
	{
		@Override
		public void onStart(SHARE_MEDIA share_media)
		{

		}

		@Override
		public void onResult(SHARE_MEDIA platform)
		{

		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t)
		{

		}

		@Override
		public void onCancel(SHARE_MEDIA platform)
		{

		}
	};

	private void share()
	{
		// The shared link carries the article id and its domain id as query parameters. The first
		// cached body image is used as the thumbnail when there is one.
		UMWeb web = new UMWeb("http://www.news-portal.example/cms/app/article?articleId=" + mArticle.mId + "&circleId=" + mArticle.mDomainId);

		// 检查正文是否包含图片，获取第一张不为空的图片
		ShareImage bitmap = getAImgThumb();
		web.setTitle(mArticle.mTitle);
		if (bitmap != null)
		{
			web.setThumb(new UMImage(mAct, bitmap.mThumb));
		}
		web.setDescription(mArticle.mIntro);
		ShareBoardConfig config = new ShareBoardConfig();
		config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
		config.setCancelButtonVisibility(false);
		config.setIndicatorVisibility(false);

		boolean w = UMShareAPI.get(mAct).isInstall(mAct, SHARE_MEDIA.WEIXIN);
		boolean wc = UMShareAPI.get(mAct).isInstall(mAct, SHARE_MEDIA.WEIXIN_CIRCLE);
		boolean qq = UMShareAPI.get(mAct).isInstall(mAct, SHARE_MEDIA.QQ);
		boolean qz = UMShareAPI.get(mAct).isInstall(mAct, SHARE_MEDIA.QZONE);
		ShareAction action = new ShareAction(mAct).withMedia(web);
		// The board is narrowed only when exactly one family of targets is installed: both WEIXIN
		// targets, QQ alone or QZONE alone. Any other mix, such as QQ and QZONE together, keeps
		// the board's default list.
		if (w && wc && !qq && !qz)
		{
			action.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
		}
		else if (!w && !wc && qq && !qz)
		{
			action.setDisplayList(SHARE_MEDIA.QQ);
		}
		else if (!w && !wc && qz && !qq)
		{
			action.setDisplayList(SHARE_MEDIA.QZONE);
		}

		action.setCallback(mShareListener).open(config);

	}
}
