/*
 * Shows one article passed in the "data" intent extra, and its domain id picks how the content
 * view is filled. Notes are read from a local cache, then refreshed over the network and saved
 * back. Paper articles and ordinary articles are fetched by background tasks whose listeners copy
 * results into the shared mArticle and redraw. Three fixed domain ids show the passed data as it
 * is, with input hidden. A broadcast receiver relays key-count updates and image downloads, the
 * latter as Handler message 1007. A pinch gesture sets the font size, which is saved on release.
 */
package com.valvaren.leader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.Domain;
import com.valvaren.leader.obj.Note;
import com.valvaren.leader.parser.ParserGetArt;
import com.valvaren.leader.parser.ParserGetPaperArt;
import com.valvaren.leader.parser.ParserNote;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ViewContent;
import com.valvaren.leader.views.ZDragImageView;
import com.valvaren.leader.views.ZScaleLayout;
import com.umeng.socialize.UMShareAPI;

public class ReadActivity extends BaseActivity implements Handler.Callback {

	/**
	 * Static, so it is shared by every instance; reset to 0 when this activity is destroyed.
	 */
	public static int HIDE_AD = 0;

	private View mTitleLayout;
	private Button mBtnBack, mBtnSwitch;
	private TextView mTitleTxt, mTitleCount;
	public ZDragImageView mDragImage;
	private ZScaleLayout mScaleLayout;
	private ViewContent mContent;
	private TextView mContentFont;
	/**
	 * Font size shown while pinching, derived from the pinch distance relative to mFontScaleBase.
	 */
	private int mFontCur;
	private int mFontScaleBase;
	/**
	 * Full screen height, compared with mWindowH (visible window height) to tell whether the soft
	 * keyboard is up.
	 */
	private int mScreenH;
	private int mWindowH;
	private Article mArticle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_read);

		// A missing extra finishes the activity before the receiver is registered, which
		// onDestroy's check relies on.
		mArticle = (Article) getIntent().getSerializableExtra("data");
		if (mArticle == null) {
			finish();
			return;
		}

		// Keyboard tracking is not attached for domain ids 11111 and 11112, whose branches below
		// hide the input layout.
		if (mArticle.mDomainId != 11111L
				&& mArticle.mDomainId != 11112L) {
			new AndroidBug5497Workaround(this);
		}
		mScreenH = this.getResources().getDisplayMetrics().heightPixels;

		mContent = new ViewContent(this);
		// The Handler exists before the receiver is registered, so a MAIN_IMG broadcast always has
		// a handler to post to.
		mHandler = new Handler(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.valvaren.UPDATE_KEY_COUNT");
		intentFilter.addAction("com.valvaren.MAIN_IMG");
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
		// other apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mArticleBR, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mArticleBR, intentFilter);
		}
		mTitleLayout = (View) findViewById(R.id.act_read_title_layout);
		mBtnBack = (Button) findViewById(R.id.act_read_title_btn_left);
		mBtnSwitch = (Button) findViewById(R.id.act_read_title_btn_right);
		mTitleTxt = (TextView) findViewById(R.id.act_read_title_txt);
		mTitleCount = (TextView) findViewById(R.id.act_read_title_count);
		mBtnBack.setOnClickListener(mClickListener);
		mBtnSwitch.setOnClickListener(mClickListener);
		mBtnSwitch.setVisibility(View.INVISIBLE);
		mScaleLayout = (ZScaleLayout) findViewById(R.id.act_read_scalelayout);
		mScaleLayout.setOnScaledListener(mScaledListener);
		mScaleLayout.addView(mContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

		mTitleTxt.setVisibility(View.GONE);
		mTitleCount.setPadding(0, 0, 0, 0);
		mTitleCount.setGravity(Gravity.CENTER);
		// The instanceof test runs first, so a Note takes this branch whatever its domain id.
		if (mArticle instanceof Note) {
			mTitleCount.setText(mArticle.mDomain + " • 置顶消息");
			// A cached copy, when present, replaces the passed object; the network refresh later
			// overwrites its fields.
			Article art = (Article) Util.readObjectFile(Util.PATH_NOTES + "/"
					+ mArticle.mId);
			if (art != null) {
				mArticle = art;
			}
			ParserNote parser = new ParserNote();
			parser.setInfo(mArticle.mDomainId, mArticle.mId);
			new TaskBase(this, parser, mNoteListener).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});

			// Each fetching branch shows the data at hand at once; its listener redraws when the
			// task finishes.
			mContent.setData(mArticle);
		} else if (mArticle != null
				&& mArticle.mDomainId == Domain.PAPER_ID) {
			mTitleCount.setText("论文详情");

			ParserGetPaperArt parser = new ParserGetPaperArt();
			parser.setInfo(mArticle);
			new TaskBase(this, parser, mGetPaperArtListener).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});

			mContent.setData(mArticle);
		} else if (mArticle != null
				&& mArticle.mDomainId == 11111L) {
			mTitleCount.setText("活动详情");
			mContent.setData(mArticle);
			mContent.updateAritcle(true);
			mContent.hideInputLayout();
		} else if (mArticle != null
				&& mArticle.mDomainId == 11112L) {
			mTitleCount.setText("俱乐部简介");
			mContent.setData(mArticle);
			mContent.updateAritcle(true);
			mContent.hideInputLayout();
		}else if (mArticle != null
				&& mArticle.mDomainId == 11113L) {
			mTitleCount.setText("详情");
			mContent.setData(mArticle);
			mContent.updateAritcle(true);
			mContent.hideInputLayout();
		} else {
			mTitleCount.setText("文章详情");
			ParserGetArt parser = new ParserGetArt();
			parser.setInfo(mArticle);
			new TaskBase(this, parser, mGetArtListener).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});

			mContent.setData(mArticle);
		}

		mDragImage = (ZDragImageView) findViewById(R.id.act_read_image);
		mDragImage.setOnClickListener(mClickListener);

		mContentFont = (TextView) findViewById(R.id.act_read_font);

		mBtnBack.setFocusableInTouchMode(true);
		mBtnBack.requestFocus();
	}

	// Detects the soft keyboard by comparing the visible window height with the screen height.
	public class AndroidBug5497Workaround {

		private View mChildOfContent;

		/**
		 * The global layout listener re-runs the check on every layout pass, so keyboard state
		 * follows each resize.
		 */
		private AndroidBug5497Workaround(Activity activity) {
			FrameLayout content = (FrameLayout) activity
					.findViewById(android.R.id.content);
			mChildOfContent = content.getChildAt(0);
			mChildOfContent
					.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									possiblyResizeChildOfContent();
								}
							});
		}

		private void possiblyResizeChildOfContent() {
			Rect r = new Rect();
			mChildOfContent.getWindowVisibleDisplayFrame(r);
			mWindowH = r.height();
			// Example: screen 1920 px with dip2px giving 240 px for 80. A visible height of 1800
			// differs by 120, under 240, so there is no input. A height of 1100 differs by 820, so
			// input mode is on.
			if (mWindowH == mScreenH) {
				mContent.setIsInput(false);
			} else if (mScreenH - mWindowH < Util.dip2px(ReadActivity.this, 80.0f)) {
				mContent.setIsInput(false);
			} else {
				mContent.setIsInput(true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		HIDE_AD = 0;
		// The receiver is only registered once an article was loaded in onCreate
		if (mArticleBR != null && mArticle != null) {
			unregisterReceiver(mArticleBR);
		}
		if (mHandler != null) {
			// Drops pending 1007 messages so updateContentImg is not called after the views are
			// gone.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so share flows started from this screen get their
		// results.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the image viewer is visible, Back only hides it; the next Back leaves the
		// activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mDragImage.getVisibility() == View.VISIBLE) {
			mDragImage.setVisibility(View.INVISIBLE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 1007 is the code the receiver uses for MAIN_IMG broadcasts.
		case 1007:
			mContent.updateContentImg((DownFile) msg.obj);
			break;
		}

		// Every message, known or not, is reported as handled.
		return true;
	}

	private TaskBase.OnTaskFinishListener mNoteListener = new TaskBase.OnTaskFinishListener() {
		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			// Only result 0 counts as success.
			if (result == 0 && !isStop) {
				ParserNote parserNote = (ParserNote) parser;
				// updateAritcle takes no article, so the fields are copied into the same object
				// that was passed to setData.
				mArticle.mImg = parserNote.mNote.mImg;
				mArticle.mTitle = parserNote.mNote.mTitle;
				mArticle.mContent = parserNote.mNote.mContent;
				mArticle.mDate = parserNote.mNote.mDate;
				mArticle.mAuthorNick = parserNote.mNote.mAuthorNick;
				mArticle.mAuthorLv = parserNote.mNote.mAuthorLv;
				mContent.updateAritcle(false);
				// The note is cached only when content came back, so onCreate's cache read finds a
				// complete copy next time.
				if (mArticle.mContent != null) {
					Util.saveFile(mArticle, Util.PATH_NOTES + "/" + mArticle.mId);
				}
			}
		}
	};

	private TaskBase.OnTaskFinishListener mGetArtListener = new TaskBase.OnTaskFinishListener() {
		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			// The result code is not checked here; any finish that was not stopped copies content
			// and image.
			if (isStop) {
				return;
			}

			ParserGetArt pParser = (ParserGetArt) parser;
			mArticle.mContent = pParser.mArticle.mContent;
			mArticle.mImg = pParser.mArticle.mImg;
			mContent.updateAritcle(true);
		}
	};

	private TaskBase.OnTaskFinishListener mGetPaperArtListener = new TaskBase.OnTaskFinishListener() {
		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			if (isStop) {
				return;
			}
			// Result 2000 means too few reading points: a toast, close this screen, then open
			// recharge.
			if (result == 2000) {
				Util.ShowToast(ReadActivity.this, "您的阅读点不足，请先充值");
				finish();
				Util.goRecharge(ReadActivity.this, false);
				return;
			}

			// Example: local balance 50, price 10, server balance 40. The balances differ, so
			// "阅读点-10" is shown, and the local balance ends as the server's 40.
			if (mArticle.mPrice > 0) {
				if (UserTool.mUser.mMoney != ((ParserGetPaperArt) parser).mMoney) {
					Util.ShowToast(ReadActivity.this, "阅读点-" + mArticle.mPrice);
					UserTool.mUser.mMoney = UserTool.mUser.mMoney
							- mArticle.mPrice;
				}
				UserTool.mUser.mMoney = ((ParserGetPaperArt) parser).mMoney;
			}
			mContent.updateAritcle(true);
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back finishes the activity; tapping the enlarged image hides it.
			switch (v.getId()) {
			case R.id.act_read_title_btn_left:
				finish();
				break;
			case R.id.act_read_image:
				mDragImage.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	private ZScaleLayout.OnScaledListener mScaledListener = new ZScaleLayout.OnScaledListener() {
		@Override
		public void startScale(int d) {
			// The pinch distance at the start is the base; later distances scale the current size
			// by d / base.
			mFontScaleBase = d;
			mFontCur = ViewContent.CONTENT_SIZE_CUR;
			mContentFont.setVisibility(View.VISIBLE);
			mContentFont.setText(mFontCur + "");
		}

		@Override
		public void scaling(int d) {
			// Example: size 16, base 200, d 300 gives 24. If MAX were 20, the size clamps to 20
			// and the base resets to 16*300/20=240, so narrowing the pinch lowers the size at
			// once.
			mFontCur = ViewContent.CONTENT_SIZE_CUR * d / mFontScaleBase;
			if (mFontCur > ViewContent.CONTENT_SIZE_MAX) {
				mFontCur = ViewContent.CONTENT_SIZE_MAX;
				mFontScaleBase = ViewContent.CONTENT_SIZE_CUR * d / mFontCur;
			} else if (mFontCur < ViewContent.CONTENT_SIZE_MIN) {
				mFontCur = ViewContent.CONTENT_SIZE_MIN;
				mFontScaleBase = ViewContent.CONTENT_SIZE_CUR * d / mFontCur;
			}
			mContentFont.setText(mFontCur + "");
		}

		@Override
		public void scaleOver() {
			mContentFont.setVisibility(View.INVISIBLE);
			// Only a changed size updates the static value, is saved under "content_size" and
			// relays out the content.
			if (mFontCur != ViewContent.CONTENT_SIZE_CUR) {
				ViewContent.CONTENT_SIZE_CUR = mFontCur;
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(ReadActivity.this);
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("content_size", mFontCur);
				edit.apply();
				mContent.updateContentSize();
			}
		}
	};

	@Override
	public void changeSkin() {
		// A skin color of 0 means none is set, so the layout's own color stays.
		int color = Util.getSkinColor("read", "background", 0);
		if (color != 0) {
			mRootLayout.setBackgroundColor(color);
		}
		mContent.changeSkin();
		color = Util.getSkinColor("title", "background", 0);
		if (color != 0) {
			mTitleLayout.setBackgroundColor(color);
		}
		color = Util.getSkinColor("title", "txt_title", 0);
		if (color != 0) {
			mTitleTxt.setTextColor(color);
			mTitleCount.setTextColor(color);
		}
		Drawable drawable = Util.getSkinBtn(this, "title", "btn_back", 0, 1);
		if (drawable != null) {
			mBtnBack.setBackgroundDrawable(drawable);
		}
	}

	private BroadcastReceiver mArticleBR = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only these two actions, so the action is never null here.
			if (action.equals("com.valvaren.UPDATE_KEY_COUNT")) {
				mContent.updateKeyCount();
			} else if (action.equals("com.valvaren.MAIN_IMG")) {
				// Missing extras fall back to 0, 0L and null.
				int where = intent.getIntExtra("type", 0);
				long aid = intent.getLongExtra("owner", 0L);
				String url = intent.getStringExtra("url");
				DownFile downFile = new DownFile(where, aid, url);
				Message msg = new Message();
				msg.what = 1007;
				msg.obj = downFile;
				mHandler.sendMessage(msg);
			}
		}
	};

}
