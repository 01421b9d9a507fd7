/*
 * A one-to-one chat screen for the friend passed in the intent, built on a list of stored messages
 * paged from DataBase twenty at a time. The newest page loads first, and scrolling to the top
 * while idle prepends older pages until mTotalCount are shown. Sent messages go out through
 * CCPHelper, are saved and broadcast; received ones arrive through an ordered broadcast receiver
 * and are appended if they come from this friend and are not already listed. Handler message 1000
 * scrolls to the last row and is sent with a short delay after changes to the list or layout.
 */
package com.valvaren.leader.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaren.leader.adapter.AdapterChatMsg;
import com.valvaren.leader.obj.ChatMsg;
import com.valvaren.leader.obj.Friend;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.CCPHelper;
import com.valvaren.leader.utils.DataBase;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZBaseTitle;

import java.util.LinkedList;

public class ChatActivity extends BaseActivity implements Handler.Callback {
	/**
	 * Number of messages read from the database per page, both on open and on each load of older
	 * messages.
	 */
	private static final int PAGE_SIZE = 20;

	private ZBaseTitle mTitle;
	private TextView mTopMsg;
	private ListView mListView;
	
	private AdapterChatMsg mAdapter;
	private DataBase mDataBase;
	private Friend mFriend;
	/**
	 * Stored message count for this friend; it grows with each sent or received message so it
	 * stays comparable with the loaded list size used as the read offset.
	 */
	private int mTotalCount;
	private View mBottomLayout, mHead;
	private EditText mInput;	
	private Button mSend;
	/**
	 * Loading row shown above the list while older messages remain in the database.
	 */
	private View mHeader;
	private TextView mHeadText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_chat);

		mHandler = new Handler(this);
		
		mTitle = (ZBaseTitle) findViewById(R.id.act_chat_title);
		mTopMsg = (TextView) findViewById(R.id.act_chat_msg);
		mListView = (ListView) findViewById(R.id.act_chat_list);
		mBottomLayout = findViewById(R.id.act_chat_bottom_layout);
		mHead = findViewById(R.id.act_chat_head);
		mInput = (EditText) findViewById(R.id.act_chat_input);
		mSend = (Button) findViewById(R.id.act_chat_send);
		mHeader = View.inflate(this, R.layout.loading_view, null);
		mHeadText = (TextView)mHeader.findViewById(com.chad.library.R.id.loading_text);
		
		mTitle.setOnClickListener(mClickListener);
		mInput.setOnClickListener(mClickListener);
		mSend.setOnClickListener(mClickListener);

		mAdapter = new AdapterChatMsg(this);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnScrollListener(mScrollListener);
        mTitle.setFocusableInTouchMode(true);
        mTitle.requestFocus();

		IntentFilter filter = new IntentFilter();
		// High priority puts this receiver early in ordered broadcasts, so the result code it sets
		// is seen by the receivers after it.
		filter.setPriority(1000);
		filter.addAction("com.valvaren.SEND_CHAT_MSG_RESULT");
		filter.addAction("com.valvaren.REC_CHAT_MSG");
		// The not-exported flag exists from API 33; it limits delivery to broadcasts this app may
		// receive internally. Below that, the app's own signature permission limits the senders.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mArticleBR, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mArticleBR, filter, "com.valvaren.leader.qking.permission.CHAT_MSG", null);
		}

		mFriend = (Friend) getIntent().getSerializableExtra("friend");
		if (mFriend == null || UserTool.mUser == null) {
			finish();
			return;
		}

		mTitle.setText(mFriend.mAuthorNick);
		mAdapter.mFriendHead = mFriend.mAuthorIcon;
		Drawable drawable = DownFile.getImg(1, UserTool.mUser.mIcon);
		if (drawable == null) {
			mHead.setBackgroundResource(R.drawable.default_head);
		} else {
			mHead.setBackgroundDrawable(drawable);
		}

		mDataBase = Util.getDataBase(this);
		mTotalCount = mDataBase.readChatMsgCount(mFriend.mAuthor);
		// The header is added only when more than one page exists, and before setAdapter. With 45
		// stored messages it appears and the first 20 are read from offset 0.
		if(mTotalCount > 0){
			if(mTotalCount > PAGE_SIZE){
				mHeadText.setText("更多消息");
				mListView.addHeaderView(mHeader);
			} 
			mAdapter.mList.addAll(mDataBase.readChatMsg(mFriend.mAuthor, 0, PAGE_SIZE));
		}
		mListView.setAdapter(mAdapter);
		// Starts the list at its last row, which holds the newest message.
		mListView.setSelection(mListView.getCount() - 1);
		updateChatList();

		// keep the cursor at the end of the input while the keyboard is shown
		((FrameLayout) findViewById(android.R.id.content)).getChildAt(0).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						Rect localRect = new Rect();
						Window window = getWindow();
						View decorView = window.getDecorView();
						decorView.getWindowVisibleDisplayFrame(localRect);
						int dh = decorView.getHeight();
						int vh = localRect.height();
						// A visible frame shorter than the decor view means the keyboard is open;
						// the cursor then moves to the end of the text.
						if (dh != vh) {
							int l = mInput.getText().toString().length();
							mInput.setSelection(l);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mArticleBR);

		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Sent with 100 ms delay after a send and 200 ms after a keyboard resize, so the scroll
		// runs once the list has laid out its new size.
		case 1000:
			mListView.setSelection(mListView.getCount() - 1);
			break;
		}

		return true;
	}

	@Override
	public void changeSkin() {
		int i = Util.getSkinColor("title", "background", 0);
		if (i != 0) {
			mTitle.setBackgroundColor(i);
		}

		i = Util.getSkinColor("title", "txt_title", 0);
		if (i != 0) {
			mTitle.setTextColor(i);
		}

		Drawable drawable = Util.getSkinBtn(this, "title", "btn_back", 0, 1);
		if (drawable != null) {
			mTitle.setBtnLeftBg(drawable);
		}
	}
	
	/**
	 * Height of the bottom bar below the input's bottom edge, taken off the top margin in
	 * possiblyResizeChildOfContent.
	 */
	public int getBottomH() {
		return mBottomLayout.getHeight() - mInput.getBottom();
	}

	/**
	 * Linear scan by message id, used to ignore a received message that is already in the list.
	 */
	private boolean hasChat(String id) {
		for (int i = 0; i < mAdapter.mList.size(); i++) {
			if (mAdapter.mList.get(i).mId.equals(id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Refreshes the list and shows the top hint only while there are no messages.
	 */
	private void updateChatList() {
		mAdapter.notifyDataSetChanged();
		if (mAdapter.getCount() > 0) {
			mTopMsg.setVisibility(View.GONE);
		} else {
			mTopMsg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Listens to layout passes and moves the content view up by a top margin when the visible
	 * height drops by more than a quarter of the root view.
	 */
	public class AndroidBug5497Workaround {
		private View mChildOfContent;
		private int usableHeightPrevious;
		private FrameLayout.LayoutParams frameLayoutParams;

		private AndroidBug5497Workaround(Activity activity) {
			FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
			mChildOfContent = content.getChildAt(0);
			mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					possiblyResizeChildOfContent();
				}
			});
			frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
		}

		private void possiblyResizeChildOfContent() {

			int usableHeightNow = computeUsableHeight();

			if (usableHeightNow != usableHeightPrevious) {
				usableHeightPrevious = usableHeightNow;

				int rootViewHeight = mChildOfContent.getRootView().getHeight();

				int h = mChildOfContent.getBottom();
				// Only acts while the content view reaches the root view's bottom edge; otherwise
				// the margin is left unchanged.
				if (h != rootViewHeight)
					return;

				int heightDifference = rootViewHeight - usableHeightNow;

				// Example: root 1920 and usable 1100 gives 820, above 480, so the keyboard counts
				// as open; usable 1850 gives 70 and resets the margin.
				if (heightDifference > (rootViewHeight / 4)) {
					// The margin is applied only on root views at least 800 pixels tall; the
					// scroll to the bottom is sent either way.
					if (rootViewHeight >= 800) {
						frameLayoutParams.topMargin = heightDifference - getBottomH();
					}
					mHandler.sendEmptyMessageDelayed(1000, 200);
				} else {
					// keyboard probably just became hidden
					frameLayoutParams.topMargin = 0;
				}

				mChildOfContent.requestLayout();
			}
		}

		private int computeUsableHeight() {
			Rect r = new Rect();
			mChildOfContent.getWindowVisibleDisplayFrame(r);
			return (r.bottom - r.top);
		}

	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.act_chat_send:
				if (Util.needLogin(ChatActivity.this)) {
					return;
				}

				if (!Util.mUseRongIM) {
					return;
				}

				// Only state 1 of CCPHelper allows sending; any other state shows a failure toast
				// and keeps the typed text.
				if (CCPHelper.getInstance().mState != 1) {
					Util.ShowToast(ChatActivity.this, "发送聊天消息失败");
					return;
				}

				String txt = mInput.getText().toString().trim();
				// Text is trimmed first, so input made only of whitespace counts as empty.
				if (txt.length() == 0) {
					Util.ShowToast(ChatActivity.this, "不能发送空消息");
					return;
				}
				mInput.setText(null);

				ChatMsg msg = new ChatMsg();
				// The id comes from the message CCPHelper sends, so a later broadcast of the same
				// message can be matched by hasChat.
				msg.mId = "" + CCPHelper.getInstance().sendMsg(mFriend.mAuthor, txt).getMessageId();
				msg.mDate = System.currentTimeMillis();
				msg.mContent = txt;
				msg.mUser = mFriend.mAuthor;
				msg.mIsMeSent = true;
				msg.mState = 1;
				msg.mHasRead = true;

				mAdapter.mList.add(msg);
				// Kept in step with the list so the offset for older pages stays correct.
				mTotalCount++;
				updateChatList();
				mHandler.sendEmptyMessageDelayed(1000, 100);

				// Saved under the signed-in user's name, and the friend's last-message summary is
				// updated as sent by this user.
				mDataBase.addChat(msg, UserTool.mUser.mName);
				mDataBase.updateFriendLastMsg(mFriend.mAuthor, txt, msg.mDate, true, 0);

				Intent intent = new Intent("com.valvaren.SEND_CHAT_MSG");
				// Limiting the broadcast to this package keeps it within the app.
				intent.setPackage(getPackageName());
				intent.putExtra("chat_msg", msg);
				sendBroadcast(intent);

				break;
			case R.id.base_title_btn_left:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			
		}
	};
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Older messages load only when the list stops scrolling with its first row
				// visible and the database holds more than the list.
				if (mListView.getFirstVisiblePosition() == 0 && mAdapter.mList.size() < mTotalCount) {
					// The loaded count is the offset, so each read continues where the previous
					// page ended.
					LinkedList<ChatMsg> list = mDataBase.readChatMsg(mFriend.mAuthor, mAdapter.mList.size(), PAGE_SIZE);
					// The +1 skips the header row so the message that was on top stays in view.
					// Example: 45 stored, 20 loaded, 20 read gives selection 21.
					int pos = list.size() + 1;
					mAdapter.mList.addAll(0, list);
					// Once every stored message is listed the header goes and pos drops by one.
					// Example: with 40 loaded, 5 more are read, pos 6 becomes 5.
					if(mAdapter.mList.size() >= mTotalCount){
						try{
							mListView.removeHeaderView(mHeader);
						} catch(Exception e){
							
						}
						--pos;
					}

					updateChatList();
					mListView.setSelection(pos);
				}
		        
		     }
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	

	private BroadcastReceiver mArticleBR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Send results reach this receiver but change nothing on screen.
			if (action.equals("com.valvaren.SEND_CHAT_MSG_RESULT")) {

			} else if (action.equals("com.valvaren.REC_CHAT_MSG")) {
				ChatMsg msg = (ChatMsg) intent.getSerializableExtra("chat_msg");
				// Messages from other users, or with an id already in the list, are ignored, so
				// they do not set the result code below.
				if (!msg.mUser.equals(mFriend.mAuthor)) {

				} else if (hasChat(msg.mId)) {

				} else {
					// Result code 999 is passed on to the receivers that handle this ordered
					// broadcast after this screen.
					setResultCode(999);
					ChatMsg msgNew = new ChatMsg();
					msgNew.copy(msg);
					mAdapter.mList.add(msg);
					mTotalCount++;
					updateChatList();
					mListView.setSelection(mListView.getCount() - 1);
				}
			}
		}

	};

}
