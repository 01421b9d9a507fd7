/*
 * Builds a list page that mixes notices and friends in the adapter's shared mNotices list and
 * keeps that list ordered and in step with the local database. A pull-to-refresh starts a chain of
 * three background loads: the friends' activity feed, whose newest entry becomes a pinned
 * type-10000 notice at index 0; then the user's own actives; then the user's collects. Each step
 * starts the next from its finish listener, and the last one calls show2 on the refresh layout. A
 * separate paged friend load merges remote friends with locally stored chat state and rebuilds the
 * list through addFriends2List. Clicks open activities and mark entries read in memory and in the
 * database, and most changes end in updateNotice so the root view's red dot follows the unread
 * state.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valvaren.leader.activity.ChatActivity;
import com.valvaren.leader.activity.ColletActivity;
import com.valvaren.leader.activity.FriendActiveActivity;
import com.valvaren.leader.activity.MyActiveActivity;
import com.valvaren.leader.activity.NoticeActivity;
import com.valvaren.leader.activity.RuleActivity;
import com.valvaren.leader.adapter.AdapterWa;
import com.valvaren.leader.obj.Active;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.ChatMsg;
import com.valvaren.leader.obj.Friend;
import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.obj.WaItem;
import com.valvaren.leader.parser.ParserActives;
import com.valvaren.leader.parser.ParserActivesMy;
import com.valvaren.leader.parser.ParserFriendAgree;
import com.valvaren.leader.parser.ParserFriendDisagree;
import com.valvaren.leader.parser.ParserFriends;
import com.valvaren.leader.parser.ParserMyCollects;
import com.valvaren.leader.parser.ParserReadNotice;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.FriendUtil;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Serves as its own Comparator so that addFriends2List can sort the mixed list with
 * Collections.sort(list, this).
 */
public class PageMeWa extends PageBase implements Comparator<WaItem>{

	/**
	 * This key in the default SharedPreferences holds the id of the newest wall active the user
	 * opened. The constructor reads it, and a click on the type-10000 item writes it.
	 */
	public static final String CONFIG_LAST_ACTIVE = "last_active";

	private ZRefreshLayout mRefreshLayout;

	private ListView mListView;
    private AdapterWa mAdapter;
    private ParserActives mParser;
    private TaskBase mTaskBase;

	private TaskBase mFriendTaskBase;
	private ParserFriends mParserFriends = new ParserFriends();

	/**
	 * This is the persisted "already seen" active id. A fetched active whose id is not greater
	 * than this value is shown as read.
	 */
	private long mLastActiveId;
	/**
	 * This is the id of the newest active from the last successful wall fetch. It is copied into
	 * mLastActiveId only when the user opens the wall item.
	 */
	private long mCurActiveId;

	private LinkedList<Friend> mLocalFriends;

	private ParserReadNotice mReadNotice;

	public PageMeWa(Context context, ViewMe root) {
		super(context, root);
		
        inflate(context, R.layout.page_me_wa, this);

		mRefreshLayout = (ZRefreshLayout) findViewById(R.id.page_me_wa_list_refresh);
		mListView = mRefreshLayout.getListView();
		mRefreshLayout.setOnRefreshListener(mRefreshListener);
		
        mListView.setOnItemClickListener(mItemClickListener);
        mAdapter = new AdapterWa(context, mClickListener);
        mListView.setAdapter(mAdapter);

		mParser = new ParserActives();
		// This parser is set up once and reused by every refreshWall call.
		mParser.setInfo(1, 0);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAct.getApplication().getApplicationContext());
		// The value defaults to 0 when nothing is stored, so on first use any active with a
		// positive id shows as unread.
		mLastActiveId = preferences.getLong(CONFIG_LAST_ACTIVE, 0);
	}

	@Override
	public void setData(int type, int position, Object obj) {
		// Nothing is loaded or refreshed until login, so mNotices can stay null until then.
		if(!Util.mHasLogin) return;

		// A null mNotices marks the list as not yet loaded. clearNotices resets it to null, so the
		// next setData reloads from the database and refetches the wall.
		if(UserTool.mUser != null && mAdapter.mNotices == null){
        	mAdapter.mNotices = Util.getDataBase(getContext()).readNoticeLast(UserTool.mUser.mName);
			if(Util.mUseRongIM){
				mLocalFriends = Util.getDataBase(getContext()).readFriend();
	        	// With hasDel false, only existing Friend items are replaced. No notice is dropped
	        	// from the list or the database.
	        	addFriends2List(mLocalFriends, false);
			}
        	refreshWall();
        }
		updateNotice();
	}

	// 朋友圈置顶，其余按时间倒序
	@Override
	public int compare(WaItem lhs, WaItem rhs) {
		// A type-10000 notice sorts before any other item. Otherwise items order by mDate, newest
		// first. For example, dates 200 and 100 give res = 100 > 0, which returns -1, so the 200
		// item comes first.
		if(lhs instanceof Notice){
			if(((Notice)lhs).mTypeId == 10000) return -1;
		}
		if(rhs instanceof Notice){
			if(((Notice)rhs).mTypeId == 10000) return 1;
		}
		// The subtraction is in long, and only its sign is returned, so no int conversion of a
		// large date difference occurs.
		long res = lhs.mDate - rhs.mDate;
        if(res > 0) return -1;
        else if(res < 0) return 1;
        return 0;
	}

	private boolean hasType(int type){
		for(int i = 0; i < mAdapter.mNotices.size(); i++){
			WaItem item = mAdapter.mNotices.get(i);
			if(!(item instanceof Notice)) continue;
			if(((Notice)item).mTypeId == type){
				return true;
			}
		}
		return false;
	}

	/**
	 * Nulling the list after clearing it makes the next setData treat the page as unloaded and
	 * reload it.
	 */
	public void clearNotices(){
		if(mAdapter.mNotices != null){
			mAdapter.mNotices.clear();
			mAdapter.mNotices = null;
		}
	}

	private void updateNotice(){
		mAdapter.notifyDataSetChanged();
		// Redraws the list and passes the root whether any item is still unread.
		mRoot.updateNoticeRed(hasRed());
	}

	/**
	 * Stops at the first unread item of either kind. Friend entries with unread chat count too.
	 */
	private boolean hasRed(){
		for(int i = 0; i < mAdapter.mNotices.size(); i++){
			if(!mAdapter.mNotices.get(i).mHasRead){
				return true;
			}
		}
		return false;
	}

	/**
	 * Types below 5 match an existing item by notice id. Other types match by sender, skipping
	 * items with a null sender. The first match is returned, or null if there is none.
	 */
	private Notice findLastItem(Notice notice){		// 通告按id查找，其他按发送者查找
		if(notice.mTypeId < 5){
			for(int i = 0; i < mAdapter.mNotices.size(); i++){
				WaItem item = mAdapter.mNotices.get(i);
				if(!(item instanceof Notice)) continue;
				Notice find = (Notice)item;
				if(find.mId == notice.mId){
					return find;
				}
			}
			return null;
		}

		for(int i = 0; i < mAdapter.mNotices.size(); i++){
			WaItem item = mAdapter.mNotices.get(i);
			if(!(item instanceof Notice)) continue;

			Notice find = (Notice)item;
			if(find.mSender == null) continue;
			if(find.mSender.equals(notice.mSender)){
				return find;
			}
		}

		return null;
	}

	/**
	 * An older entry for the same id or sender is removed first, so each of them keeps at most one
	 * row. The new one goes to the top, below the pinned wall item. For example, [wall, A, B]
	 * becomes [wall, new, A, B].
	 */
	public void addNotice(Notice notice){
		Notice last = findLastItem(notice);
		if(last != null){
			mAdapter.mNotices.remove(last);
		}

		if(mAdapter.firstIsWall()){		// 顶层是朋友圈
			mAdapter.mNotices.add(1, notice);
		}else{
			mAdapter.mNotices.addFirst(notice);
		}
		updateNotice();
	}

	private OnClickListener mClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// The clicked button's tag carries its Notice. The notification whose id equals the
			// notice type is cancelled before the request is sent. The outcome arrives in
			// mAgreeFriendListener or mDisagreeFriendListener.
			switch(v.getId()){
			case R.id.item_wa_accept:
				if(Util.needLogin(mAct)) return;
				Notice notice = (Notice) v.getTag();
				Util.cancelNotification(mAct, null, (int)notice.mTypeId);
				FriendUtil.agreeFriend(mAct, notice, new TaskBase(mAct, null, mAgreeFriendListener));				
				break; 
			case R.id.item_wa_ignore:
				if(Util.needLogin(mAct)) return;
				Notice notice2 = (Notice) v.getTag();
				Util.cancelNotification(mAct, null, (int)notice2.mTypeId);
				FriendUtil.disagreeFriend(mAct, notice2, new TaskBase(mAct, null, mDisagreeFriendListener));
				break;
			}
		}
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position is used directly as an index into mNotices.
            WaItem item = mAdapter.mNotices.get(position);
            if(item instanceof Notice){
                Notice notice = (Notice)item;
                // 通告 或 系统消息
                if(notice.mTypeId < 5){
                    Util.cancelNotification(mAct, null, (int)notice.mTypeId);
                    if(notice.mId == 0){
                        Intent intent = new Intent(mAct, RuleActivity.class);
                        intent.putExtra("type_id", notice.mTypeId);
                        mAct.startActivity(intent);
                    }else{
                        Intent intent = new Intent(mAct, NoticeActivity.class);
                        intent.putExtra("type_id", notice.mTypeId);
                        mAct.startActivity(intent);
                        if(mReadNotice == null){
                            mReadNotice = new ParserReadNotice();
                        }
                        mReadNotice.setInfo(notice.mTypeId);
                        // The read report runs with a null listener, so its result is not used
                        // here.
                        new TaskBase(mAct, mReadNotice, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        // An early return for items already read skips the database write and the
                        // red-dot refresh.
                        if(notice.mHasRead) return;
                        notice.mHasRead = true;
                        Util.getDataBase(getContext()).setNoticeTypeRead(notice.mTypeId);
                        updateNotice();
                    }
                }
                else if(notice.mTypeId == 10000){
                    if(Util.needLogin(mAct)) return;
                    notice.mHasRead = true;
                    updateNotice();

                    // Remembering the current newest id means a later refresh returning the same
                    // active will mark the wall item read (active.mId <= mLastActiveId).
                    mLastActiveId = mCurActiveId;
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mAct.getApplication().getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong(CONFIG_LAST_ACTIVE, mLastActiveId);
                    // commit writes synchronously, so the id is stored before the next activity
                    // starts.
                    editor.commit();

                    Intent intent = new Intent(mAct, FriendActiveActivity.class);
                    mAct.startActivity(intent);
                }
                else if(notice.mTypeId == 10001){
                    if(Util.needLogin(mAct)) return;
                    Intent intent = new Intent(mAct, MyActiveActivity.class);
                    mAct.startActivity(intent);
                }
                else if(notice.mTypeId == 10002){
                    if(Util.needLogin(mAct)) return;
                    Intent intent = new Intent(mAct, ColletActivity.class);
                    mAct.startActivity(intent);
                }
                else if(notice.mTypeId == 20000 || notice.mTypeId == 11) {
                    Util.cancelNotification(mAct, null, (int)notice.mTypeId);
                    if(notice.mHasRead) return;
                    notice.mHasRead = true;
                    Util.getDataBase(getContext()).setNoticeSenderRead(notice.mSender);
                    updateNotice();
                }else{
                    // 0 修改为已读
                    // 1 更新notice
                    if(notice.mHasRead) return;
                    notice.mHasRead = true;
                    Util.getDataBase(getContext()).setNoticeSenderRead(notice.mSender);
                    updateNotice();
                }
            }else if(item instanceof Friend){
                // Friend rows react only when mUseRongIM is set, the same flag that controls
                // whether friends are loaded.
                if(!Util.mUseRongIM) return;
                // Cancels the per-friend notification, tagged by author with id 999 as
                // updateLastMsg posts it, and the shared notification with id 11.
                Util.cancelNotification(mAct, ((Friend)item).mAuthor, 999);
                Util.cancelNotification(mAct, null, 11);
                Intent intent = new Intent(mAct, ChatActivity.class);
                intent.putExtra("friend", item);
                mAct.startActivity(intent);

                Friend friend = (Friend) item;
                if(item.mHasRead) return;
                item.mHasRead = true;
                Util.getDataBase(getContext()).setFriendRead(friend.mAuthor);
                updateNotice();
            }
        }
    };

	private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener(){

		@Override
		public void onRefresh() {
			// The wall chain and the friend load run independently and may finish in either order.
			refreshWall();
			updateFriends();
		}
    };

    /**
     * mTaskBase is shared by all three chain steps, so stopping it here also cancels a pending
     * my-wall or collect step before the chain restarts.
     */
    public void refreshWall(){
        if(mTaskBase != null){
            mTaskBase.stop();
            mTaskBase = null;
        }
        mTaskBase = new TaskBase(getContext(), mParser, mActiveFinishListener);
        mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This step is assigned to mTaskBase so that refreshWall can stop it.
     */
    private void refreshMyWall(){
        ParserActivesMy parser = new ParserActivesMy();
        parser.setInfo(1, 0);
        mTaskBase = new TaskBase(getContext(), parser, mMyActiveFinishListener);
        mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The last step of the chain, also held in mTaskBase so it can be stopped.
     */
    private void refreshMyCollect(){
        ParserMyCollects parser = new ParserMyCollects();
        parser.setInfo(0);
        mTaskBase = new TaskBase(getContext(), parser, mMyCollectFinishListener);
        mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	private TaskBase.OnTaskFinishListener mActiveFinishListener = new TaskBase.OnTaskFinishListener(){

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser backData) {
            mTaskBase = null;
            // The next chain step starts before the result checks, so it runs even when this fetch
            // failed or was stopped.
            refreshMyWall();
            if(result != 0) return;
            if(isStop) return;
            ParserActives parser = (ParserActives)backData;
            // An empty feed removes the pinned wall item if it is present.
            if(parser.mActives.size() == 0){		// 无条数 = 删除朋友圈通告
                if(mAdapter.firstIsWall()){
                    mAdapter.mNotices.removeFirst();
                }
                updateNotice();
                return;
            }
            Active active = parser.mActives.get(0);
            Notice notice = new Notice();
            notice.mTypeId = 10000;
            notice.mSenderNick = active.mFriendNick;
            notice.mSenderHead = active.mFriendHead;
            notice.mDate = active.mDate;
            notice.mTitle = active.getTypeStr();
            // The item starts read when this active is not newer than the one last opened.
            if(active.mId <= mLastActiveId){
                notice.mHasRead = true;
            }
            mCurActiveId = active.mId;
            // Replacing rather than adding keeps at most one wall item, at index 0.
            if(mAdapter.firstIsWall()){		// 顶层是朋友圈
                mAdapter.mNotices.removeFirst();
                mAdapter.mNotices.addFirst(notice);
            }else{
                mAdapter.mNotices.addFirst(notice);
            }
            updateNotice();
		}
	};

	private TaskBase.OnTaskFinishListener mMyActiveFinishListener = new TaskBase.OnTaskFinishListener(){

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser backData) {
            mTaskBase = null;
            // As in the wall step, the collect step starts whatever the result.
            refreshMyCollect();
            if(result != 0) return;
            if(isStop) return;
            ParserActivesMy parser = (ParserActivesMy)backData;
            if(parser.mActives.size() == 0){
                return;
            }
            Active active = parser.mActives.get(0);
            // An existing type-10001 item is reused but taken out of the list, so it can be
            // reinserted at the place its new date calls for.
            Notice notice = getMyWall();
            if(notice != null){
                mAdapter.mNotices.remove(notice);
            }else{
                notice = new Notice();
            }
            notice.mTypeId = 10001;
            notice.mDate = active.mDate;
            notice.mTitle = active.getTypeStr();
            notice.mSenderNick = "我的墙";
            notice.mHasRead = true;
            // The loop skips the pinned wall item at index 0, then every item at least as new, and
            // inserts before the first older one. For example, with [wall, X(300), Y(100)] and
            // date 200, i moves 0→1→2, stops at Y, and the notice goes to index 2.
            int i = 0;
            for(; i < mAdapter.mNotices.size(); ){
                if(i == 0 && mAdapter.firstIsWall()){
                    i++;
                }else if(mAdapter.mNotices.get(i).mDate >= notice.mDate) {
                    i++;
                }else{
                    break;
                }
            }
            mAdapter.mNotices.add(i, notice);
            // The item is always marked read, so only a redraw is needed, not a red-dot update.
            mAdapter.notifyDataSetChanged();
		}
	};

    private TaskBase.OnTaskFinishListener mMyCollectFinishListener = new TaskBase.OnTaskFinishListener(){

        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser backData) {
            mTaskBase = null;
            // show2 runs before the result checks, so it is called on success, failure and stop
            // alike.
            mRefreshLayout.show2(false, mAdapter.mNotices);
            if(result != 0) return;
            if(isStop) return;
            // The refresh time moves only on a successful, unstopped load.
            mRefreshLayout.setRefreshTime(System.currentTimeMillis());
            ParserMyCollects parser = (ParserMyCollects)backData;
            if(parser.mCollects.size() == 0){
                return;
            }
            Article article = parser.mCollects.get(0);
            // Same reuse-and-reinsert rule as getMyWall, applied to the single type-10002 item.
            Notice notice = getMyCollect();
            if(notice != null){
                mAdapter.mNotices.remove(notice);
            }else{
                notice = new Notice();
            }
            notice.mTypeId = 10002;
            notice.mDate = article.mDate;
            notice.mTitle = article.mTitle;
            notice.mSenderNick = "我的收藏";
            notice.mHasRead = true;
            int i = 0;
            // This is the same date-ordered insertion as the my-wall step, again skipping a pinned
            // wall item at index 0.
            for(; i < mAdapter.mNotices.size(); ){
                if(i == 0 && mAdapter.firstIsWall()){
                    i++;
                }else if(mAdapter.mNotices.get(i).mDate >= notice.mDate) {
                    i++;
                }else{
                    break;
                }
            }
            mAdapter.mNotices.add(i, notice);
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns the first type-10001 notice, or null if there is none.
     */
    private Notice getMyWall(){
        for(int i = 0; i < mAdapter.mNotices.size(); i++){
            WaItem item = mAdapter.mNotices.get(i);
            if(!(item instanceof Notice)) continue;
            Notice notice = (Notice)item;
            if(notice.mTypeId == 10001){
                return notice;
            }
        }
        return null;
    }

    /**
     * Returns the first type-10002 notice, or null if there is none.
     */
    private Notice getMyCollect(){
        for(int i = 0; i < mAdapter.mNotices.size(); i++){
            WaItem item = mAdapter.mNotices.get(i);
            if(!(item instanceof Notice)) continue;
            Notice notice = (Notice)item;
            if(notice.mTypeId == 10002){
                return notice;
            }
        }
        return null;
    }

	private TaskBase.OnTaskFinishListener mAgreeFriendListener = new TaskBase.OnTaskFinishListener(){

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser backData) { 
			// On success the request notice leaves the list and comes back as a friend row, then a
			// remark change is posted. Its success reruns refreshWall.
			if(result != 0) return;
			if(isStop) return;
			ParserFriendAgree parser = (ParserFriendAgree)backData;
			mAdapter.mNotices.remove(parser.mNotice);
			// Stamping the current time lets the new friend row count as the newest entry in any
			// later sort.
			parser.mNotice.mDate = System.currentTimeMillis();
			addFriendByNotice(parser.mNotice, true);

            TaskPostBase taskPostBase = new TaskPostBase(null, mModRemarkFinishListener);
            FriendUtil.modRemark(mAct, parser.mNotice, taskPostBase, null);
		}
	};

	private TaskBase.OnTaskFinishListener mDisagreeFriendListener = new TaskBase.OnTaskFinishListener(){

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser backData) {
			if(result != 0) return;
			if(isStop) return;
			ParserFriendDisagree parser = (ParserFriendDisagree)backData;
			// The refused request is removed from the database and the list, by id and by object.
			Util.getDataBase(getContext()).delNotice(parser.mNotice.mId);
			mAdapter.mNotices.remove(parser.mNotice);
			updateNotice();
		}
	};

    private TaskPostBase.OnTaskPostFinishListener mModRemarkFinishListener = new TaskPostBase.OnTaskPostFinishListener(){

        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            if(result != 0) return;
            if(isStop) return;
            refreshWall();
        }
    };

    /**
     * Any running friend load is stopped even when mUseRongIM is off, and then nothing new starts.
     */
    public void updateFriends(){
    	if(mFriendTaskBase != null){
    		mFriendTaskBase.stop();
    		mFriendTaskBase = null;
    	}

        if(!Util.mUseRongIM) return;

        // The first request asks for 50 friends from offset 0. The finish listener asks for
        // further pages.
        mParserFriends.setInfo(50, 0);
        mFriendTaskBase = new TaskBase(getContext(), mParserFriends, mFriendsFinishListener);
        mFriendTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Converts an accepted request into a friend row. The friend is stored, the notice deleted
     * from the database, and the row placed below the pinned wall item.
     */
    public void addFriendByNotice(Notice notice, boolean isRead){
    	Friend friend = new Friend();
    	friend.mAuthor = notice.mSender;
    	friend.mAuthorIcon = notice.mSenderHead;
    	friend.mAuthorNick = notice.mSenderNick;
    	friend.mDate = notice.mDate;
    	friend.mHasRead = isRead;

    	Util.getDataBase(getContext()).addFriend(friend);
    	Util.getDataBase(getContext()).delNotice(notice.mId);
    	if(mAdapter.firstIsWall()){
			mAdapter.mNotices.add(1, friend);
		}else{
			mAdapter.mNotices.addFirst(friend);
		}
    	updateNotice();
    }

    public void updateVoip(String hxId, String voip){
    	final Friend friend = mAdapter.getFriendByName(hxId);
    	if(friend == null) return;
    }

    public void delFriend(String hxId){
    	Friend friend = mAdapter.getFriendByName(hxId);
    	if(friend == null) return;
    	mAdapter.mNotices.remove(friend);
    	mAdapter.notifyDataSetChanged();
    }

    /**
     * Updates the friend row for the sender of msg and moves it to the top below the wall item. A
     * read message resets the count to 0, and an unread one adds 1, so 2 becomes 3. Unknown
     * senders are ignored.
     */
    public void updateLastMsg(ChatMsg msg){
    	Friend friend = mAdapter.getFriendByName(msg.mUser);
    	if(friend == null) return;
    	friend.mLastMsg = msg.mContent;
    	friend.mHasRead = msg.mHasRead;
    	friend.mDate = msg.mDate;
    	if(friend.mHasRead){
    		friend.mMsgCount = 0;
    	}else{
    		friend.mMsgCount++;
    	}

    	// The new state is persisted so that a later friend reload can merge it back into the
    	// remote list.
    	Util.getDataBase(getContext()).updateFriendLastMsg(friend.mAuthor, friend.mLastMsg, friend.mDate, friend.mHasRead, friend.mMsgCount);
    	mAdapter.mNotices.remove(friend);
    	if(mAdapter.firstIsWall()){
    		mAdapter.mNotices.add(1, friend);
    	}else{
    		mAdapter.mNotices.add(0, friend);
    	}
    	// A notification is posted only for unread messages while mShowNotify is set, under id 999
    	// tagged by author.
    	if(!msg.mHasRead && Util.mShowNotify){
    		Util.showNotification(mAct, friend.mAuthor, 999, friend.mAuthorNick, msg.mContent);
    	}
    	updateNotice();
    }

    /**
     * Always removes every Friend item and treats each other item as a Notice. With hasDel set,
     * types 20000 and 11 are also dropped, and so is any type-5 notice whose sender is among the
     * incoming friends; these are deleted from the database too. The incoming friends are then
     * appended and the whole list is sorted.
     */
    private void addFriends2List(LinkedList<Friend> friends, boolean hasDel){
        // Removing through the iterator allows deletion while looping without a
        // ConcurrentModificationException.
        for(Iterator<WaItem> it = mAdapter.mNotices.iterator(); it.hasNext();){
        	WaItem item = it.next();
        	if(item instanceof Friend){
        		it.remove();
    		}else{
    			Notice notice = (Notice) item;
    			if(hasDel){
    				if(notice.mTypeId == 20000 || notice.mTypeId == 11){		// 移除聊天（上一次）
    					it.remove();
    					Util.getDataBase(getContext()).delNotice(notice.mId);
    				}else if(notice.mTypeId == 5){				// 移除添加好友通告 已处理
    					for(int i = 0; i < friends.size(); i++){
    						Friend friend = friends.get(i);
    						if(friend.mAuthor.equals(notice.mSender)){
    							it.remove();
    	        				Util.getDataBase(getContext()).delNotice(notice.mId);
    	        				break;
    						}
    					}
    				}
    			}
    		}
        }
        mAdapter.mNotices.addAll(friends);
        // Sorting with compare puts the wall item first and everything else newest first.
        Collections.sort(mAdapter.mNotices, this);
        mAdapter.notifyDataSetChanged();
    }
    
	private TaskBase.OnTaskFinishListener mFriendsFinishListener = new TaskBase.OnTaskFinishListener(){

		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			if(result != 0) return;
			if(isStop) return;

			// 还有
			if(mParserFriends.mTotal > mParserFriends.mFriends.size()){
				mParserFriends.setInfo(50, mParserFriends.mFriends.size());
		        mFriendTaskBase = new TaskBase(getContext(), mParserFriends, mFriendsFinishListener);
		        mFriendTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				// 合并 whisper lastMsg & isRead 等
				mLocalFriends = Util.getDataBase(mAct).readFriend();
				// Remote friends keep their last message, read flag, unread count and date from
				// the matching local row, matched by mAuthor.
				for(Friend local : mLocalFriends){
	            	for(int j = 0; j < mParserFriends.mFriends.size(); j++){
	            		Friend remote = mParserFriends.mFriends.get(j);
	            		if(remote.mAuthor.equals(local.mAuthor)){
	            			remote.mLastMsg = local.mLastMsg;
	            			remote.mHasRead = local.mHasRead;
	            			remote.mMsgCount = local.mMsgCount;
	            			remote.mDate = local.mDate;
	            			break;
	            		}
	            	}
	            }
				// Stored friends are cleared only when the final request had offset 0. After
				// paging, addFriends writes over the existing rows instead.
				if(mParserFriends.mOffset == 0){		// 第一页
					Util.getDataBase(mAct).delMyFriends();
				}
	            Util.getDataBase(mAct).addFriends(mParserFriends.mFriends);
	            // hasDel true lets this full reload also drop the type-5, 11 and 20000 notices.
	            addFriends2List(mParserFriends.mFriends, true);
			}
		}
    };
}
