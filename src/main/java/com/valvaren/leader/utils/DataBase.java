/*
 * Keeps a logged-in user's local app data in one SQLite database: ids of read articles, notices, a
 * friend list, and one chat table per user. Each data method gets a readable or writable handle
 * from the nested SQLiteOpenHelper, stores it in the shared mDatabase field, and runs one query or
 * write. Most methods catch and print exceptions instead of throwing, then return an empty list,
 * null, false or 0. Friend methods, addArticle and chat methods other than createChatMsgTable tag
 * or filter rows with UserTool.mUser.mName, so that user must be set before they are called. Read
 * flags are stored inverted: has_read 0 means read and 1 means unread.
 */
package com.valvaren.leader.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvaren.leader.obj.ArticleSave;
import com.valvaren.leader.obj.ChatMsg;
import com.valvaren.leader.obj.Friend;
import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.obj.WaItem;

import java.util.LinkedList;

public class DataBase {
	public static final int ART_COUNT=500;
	
	private static final String DB_NAME="domain_leader";
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops the
	 * tables and recreates them empty.
	 */
	private static final int DB_VER=15;
    
	private static final String TAB_ARTICLE="article";
	private static final String COL_ID="_id";
	private static final String COL_DATE="_date";
	private static final String COL_READ_DATE="read_date";
	private static final String COL_OWNER="owner";
	/**
	 * Column order matters: readArticles reads _id and read_date by position 0 and 1. Because _id
	 * is the primary key, adding the same article id twice makes the second insert fail.
	 */
	private static final String DB_TABLE_ART="create table artic"+
			"le (_id bigint,read_date bigint,owner char(16), primary key (_id));";
	private static final String DB_DEL_ART="drop table "+TAB_ARTICLE+";";
	
	private static final String TAB_NOTICE="notice";
	private static final String COL_TYPE_ID="type_id";
	private static final String COL_TITLE="title";
	private static final String COL_CONTENT="content";
	private static final String COL_HAS_READ="has_read";
	private static final String COL_INTRO="intro";
	private static final String COL_IMG="img";
	private static final String COL_AUTHOR_ICON="author_icon";
	private static final String COL_SENDER_HEAD="head";
	private static final String COL_SENDER="sender";
	private static final String COL_SENDER_NICK="nick";
	private static final String COL_OWNER_USER="_user";
	private static final String COL_VOIP="voip_account";
	/**
	 * _id is the primary key, so addNotice with an id already stored fails and returns false.
	 * has_read is 0 when read and 1 when unread.
	 */
	private static final String DB_TABLE_NOTICE="create table notice (_id bigint"+
			" primary key,"+COL_TYPE_ID+" bigint,"+COL_TITLE+" text,"
					+COL_CONTENT+" text,"+COL_INTRO+" text,"+COL_IMG+" text,"
					+COL_SENDER_HEAD+" text,"+COL_SENDER+" char(16),"
					+COL_SENDER_NICK+" char(16),"+COL_OWNER_USER+" char(16),"
					+COL_DATE+" bigint,"+COL_HAS_READ+" tinyint);";
	private static final String DB_DEL_NOTICE="drop table "+TAB_NOTICE+";";
	
	private static final String TAB_FRIEND="friend";
	private static final String COL_AUTHOR="author";
	private static final String COL_AUTHOR_NICK="author_nick";
	private static final String COL_LAST_MSG="last_msg";
	private static final String COL_MSG_COUNT="msg_count";
	private static final String DB_TABLE_FRIEND="create table friend (_user char(16),"+
			COL_AUTHOR+" char(16),"+COL_AUTHOR_NICK+" char(16),"+COL_AUTHOR_ICON+
			" char(32),"+COL_VOIP+" char(32),"+COL_LAST_MSG+" text,"+COL_MSG_COUNT+
			" interger,"+COL_DATE+" bigint,"+COL_HAS_READ+" tinyint);";
	private static final String DB_DEL_FRIEND="drop table "+TAB_FRIEND+";";
	
	/**
	 * The chat table name is this prefix plus the owning account. That one table holds messages
	 * with every peer, and the _user column tells the peers apart.
	 */
	private static final String TAB_CHAT="chat_msg_";			//后面带用户名  chat_msg_xxxx
	private static final String COL_MSG_ID="msg_id";
	private static final String COL_STATE="state";
	private static final String COL_USER="_user";
	/**
	 * The %s placeholder is filled by createChatMsgTable with a quoted name. Because _id is
	 * INTEGER PRIMARY KEY, SQLite assigns it from the rowid, so larger ids mean later inserts;
	 * readChatMsg relies on that for newest-first paging. type_id is 0 for messages this user sent
	 * and 1 for received ones.
	 */
	private static final String DB_TABLE_CHAT="create table %s ("+
			COL_ID+" INTEGER PRIMARY KEY,"+
			COL_MSG_ID+" char(16),"+COL_USER+" char(16),"+COL_CONTENT+
			" text,"+COL_TYPE_ID+" tinyint,"+COL_DATE+" bigint,"+COL_STATE+" tinyint);";
	private static final String DB_DEL_CHAT="drop table "+TAB_CHAT+";";
	/**
	 * Takes the unquoted table name as a bound parameter and returns how many tables in
	 * sqlite_master have that name: 0 or 1.
	 */
	private static final String DB_TABLE_CHAT_EXIST="SELECT COUNT(*) FROM "+
			"sqlite_master where type='table' and name=?";
	
	/**
	 * Overwritten by every data method with the handle it last fetched; close() acts on whichever
	 * handle that is.
	 */
	private SQLiteDatabase mDatabase;
	private DataBaseHelper mDBHelper;
	
	public DataBase(Context context){
		mDBHelper=new DataBaseHelper(context);
	}
	/**
	 * Closes only the last handle fetched, and does nothing if no method has run yet. release()
	 * closes the helper itself.
	 */
	public void close(){
		if(mDatabase!=null)
			mDatabase.close();
		
	}
	/**
	 * Rows come back oldest read first. On any error the list holds whatever was read before it.
	 */
	public LinkedList<ArticleSave> readArticles(){
		LinkedList<ArticleSave> mArticles=new LinkedList<ArticleSave>();
		try {
			mDatabase=mDBHelper.getReadableDatabase();
			Cursor mCursor=mDatabase.rawQuery(
			"select * from "+TAB_ARTICLE+" order by "+COL_READ_DATE+" asc", null);
			if(mCursor.moveToFirst()){
				while(!mCursor.isAfterLast()){
					ArticleSave mRecord=new ArticleSave();
					mRecord.mId=mCursor.getLong(0);
					mRecord.mReadDate=mCursor.getLong(1);
					mArticles.add(mRecord);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mArticles;
	}
	
	/**
	 * Stamps the row with the current time and the current user, so UserTool.mUser must be set. A
	 * duplicate id fails the insert and is only logged.
	 */
	public void addArticle(long id){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			ContentValues mNewValues=new ContentValues();
			mNewValues.put(COL_ID, id);
			mNewValues.put(COL_READ_DATE, System.currentTimeMillis());
			mNewValues.put(COL_OWNER, UserTool.mUser.mName);
			mDatabase.insert(TAB_ARTICLE, null, mNewValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Deletes every article row read strictly before the given millisecond time. A date of 0 or
	 * less deletes nothing.
	 */
	public void delArticle(long date) {
		if (date > 0) {
			try {
				mDatabase = mDBHelper.getWritableDatabase();
				mDatabase.execSQL("delete from " + TAB_ARTICLE + " where "
						+ COL_READ_DATE + "<" + date);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	/**
	 * Returns true only when insert gives back a row id above 0; a duplicate id or any exception
	 * gives false.
	 */
	public boolean addNotice(Notice notice){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			ContentValues mNewValues=new ContentValues();
			mNewValues.put(COL_ID, notice.mId);
			mNewValues.put(COL_TYPE_ID, notice.mTypeId);
			mNewValues.put(COL_TITLE, notice.mTitle);
			mNewValues.put(COL_CONTENT, notice.mContent);
			mNewValues.put(COL_INTRO, notice.mIntro);
			mNewValues.put(COL_IMG, notice.mImage);
			mNewValues.put(COL_SENDER_HEAD, notice.mSenderHead);
			mNewValues.put(COL_SENDER_NICK, notice.mSenderNick);
			mNewValues.put(COL_SENDER, notice.mSender);
			mNewValues.put(COL_OWNER_USER, notice.mUser);
			mNewValues.put(COL_DATE, notice.mDate);
			// Stored inverted: a read notice gets 0 and an unread one gets 1, matching the
			// has_read=1 unread test in isHasNotRead.
			mNewValues.put(COL_HAS_READ, notice.mHasRead?0:1);
			if (mDatabase.insert(TAB_NOTICE, null, mNewValues) > 0) {
				return true;
			} else
				return false;
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
	public void delNotice(long id){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			mDatabase.execSQL("delete from "+TAB_NOTICE+" where "+COL_ID+"="+id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Marks every notice of this type as read for all owners, not only the current user.
	 */
	public void setNoticeTypeRead(long typeId){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			ContentValues mNewValues=new ContentValues();
			mNewValues.put(COL_HAS_READ, 0);
			mDatabase.update(TAB_NOTICE, mNewValues, COL_TYPE_ID+"=?", new String[]{""+typeId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Marks as read every notice from this sender, whoever owns it.
	 */
	public void setNoticeSenderRead(String sender){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			ContentValues mNewValues=new ContentValues();
			mNewValues.put(COL_HAS_READ, 0);
			mDatabase.update(TAB_NOTICE, mNewValues, COL_SENDER+"=?", new String[]{""+sender});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * A rejected request deletes the notice row. An accepted one is rewritten in place as a read
	 * notice of type 20000 with a fixed title and the current time. The passed object is changed
	 * before the write, so it holds the new values even if the update fails.
	 */
	public void updateFirendAsk(Notice notice,boolean isAccept){
		if(!isAccept){
			delNotice(notice.mId);
			return;
		}
		try {
			notice.mHasRead=true;
			notice.mTitle="你已和Ta成为好友，可以对话了。";
			notice.mTypeId=20000;
			notice.mDate=System.currentTimeMillis();
			mDatabase=mDBHelper.getWritableDatabase();
			ContentValues mNewValues=new ContentValues();
			mNewValues.put(COL_HAS_READ, 0);
			mNewValues.put(COL_TITLE, notice.mTitle);
			mNewValues.put(COL_TYPE_ID, notice.mTypeId);
			mNewValues.put(COL_DATE, notice.mDate);
			mDatabase.update(TAB_NOTICE, mNewValues, COL_ID+"=?", new String[]{""+notice.mId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * True when this account owns at least one notice whose has_read is 1, which means unread;
	 * false on no match or on error.
	 */
	public boolean isHasNotRead(String account){
		boolean isHasEntry=false;
		try {
			mDatabase=mDBHelper.getReadableDatabase();
			
			Cursor mReadCursor=mDatabase.rawQuery("select * from "+TAB_NOTICE+" where "+
					COL_HAS_READ+"=1"+" and "+COL_OWNER_USER+"=?", new String[]{account});
			if(mReadCursor.moveToFirst())
				isHasEntry=true;
			mReadCursor.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isHasEntry;
		
	}
	
	/**
	 * Returns null when no row has this id or the query throws; otherwise every column is copied
	 * into a new Notice.
	 */
	public Notice getNotice(long id){
		Notice notice=null;
		try {
			mDatabase=mDBHelper.getReadableDatabase();
			Cursor mReadCursor=mDatabase.rawQuery("select * from "+TAB_NOTICE+" where "+
					COL_ID+"="+id, null);
			if (mReadCursor.moveToFirst()) {
				notice=new Notice();
			
				notice.mId=mReadCursor.getLong(mReadCursor.getColumnIndex(COL_ID));
				notice.mTypeId=mReadCursor.getLong(mReadCursor.getColumnIndex(COL_TYPE_ID));
				notice.mTitle=mReadCursor.getString(mReadCursor.getColumnIndex(COL_TITLE));
				notice.mContent=mReadCursor.getString(mReadCursor.getColumnIndex(COL_CONTENT));
				notice.mIntro=mReadCursor.getString(mReadCursor.getColumnIndex(COL_INTRO));
				notice.mImage=mReadCursor.getString(mReadCursor.getColumnIndex(COL_IMG));
				notice.mSenderHead=mReadCursor.getString(mReadCursor.getColumnIndex(COL_SENDER_HEAD));
				notice.mSenderNick=mReadCursor.getString(mReadCursor.getColumnIndex(COL_SENDER_NICK));
				notice.mSender=mReadCursor.getString(mReadCursor.getColumnIndex(COL_SENDER));
				notice.mUser=mReadCursor.getString(mReadCursor.getColumnIndex(COL_OWNER_USER));
				notice.mDate=mReadCursor.getLong(mReadCursor.getColumnIndex(COL_DATE));
				notice.mHasRead=mReadCursor.getInt(mReadCursor.getColumnIndex(COL_HAS_READ))==0;
				
			}
			mReadCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notice;
		
		
	}
	
	/**
	 * Builds a summary list with one entry per group, newest first. Because rows arrive
	 * date-descending, the first row seen for a group is its newest and later rows of that group
	 * are skipped. Example, newest first: type 2, type 7 from sender A, an older type 2, then type
	 * 9 from sender A. That yields two entries; the third row is skipped for its type and the
	 * fourth for its sender. Notice must be a subtype of WaItem, since Notice objects go into this
	 * list.
	 */
	public LinkedList<WaItem> readNoticeLast(String accountA){
		LinkedList<WaItem> mNotices=new LinkedList<WaItem>();
		try {
			mDatabase=mDBHelper.getReadableDatabase();
			
			Cursor mReadCursor=mDatabase.rawQuery("select * from "+TAB_NOTICE+" where "+
					COL_OWNER_USER+"=? order by "+COL_DATE+" desc", new String[]{accountA});
			if(mReadCursor.moveToFirst()){
				while(!mReadCursor.isAfterLast()){
					Notice mNotice=new Notice();
					
					mNotice.mId=mReadCursor.getLong(mReadCursor.getColumnIndex(COL_ID));
					mNotice.mTypeId=mReadCursor.getLong(mReadCursor.getColumnIndex(COL_TYPE_ID));
					mNotice.mSender=mReadCursor.getString(mReadCursor.getColumnIndex(COL_SENDER));
					
					// types below 5 are grouped by type, the rest by sender
					boolean isSame=false;
					for (int i = 0; i < mNotices.size(); i++) {
						Notice aryNotice=(Notice)mNotices.get(i);
						if(mNotice.mTypeId<5){	
							if(mNotice.mTypeId==aryNotice.mTypeId){
								isSame=true;
								break;
							}
						}else{
							if(mNotice.mSender.equals(aryNotice.mSender)){
								isSame=true;
								break;
							}
						}
					}
					// A skipped row must still advance the cursor, or the loop would never end.
					if(isSame){
						mReadCursor.moveToNext();
						continue;
					}
					mNotice.mTitle=mReadCursor.getString(mReadCursor.getColumnIndex(COL_TITLE));
					mNotice.mContent=mReadCursor.getString(mReadCursor.getColumnIndex(COL_CONTENT));
					mNotice.mIntro=mReadCursor.getString(mReadCursor.getColumnIndex(COL_INTRO));
					mNotice.mImage=mReadCursor.getString(mReadCursor.getColumnIndex(COL_IMG));
					mNotice.mSenderHead=mReadCursor.getString(mReadCursor.getColumnIndex(COL_SENDER_HEAD));
					mNotice.mSenderNick=mReadCursor.getString(mReadCursor.getColumnIndex(COL_SENDER_NICK));
					mNotice.mUser=mReadCursor.getString(mReadCursor.getColumnIndex(COL_OWNER_USER));
					mNotice.mDate=mReadCursor.getLong(mReadCursor.getColumnIndex(COL_DATE));
					mNotice.mHasRead=mReadCursor.getInt(mReadCursor.getColumnIndex(COL_HAS_READ))==0;
					mNotices.add(mNotice);
					
					mReadCursor.moveToNext();
				}
			}
			mReadCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mNotices;
		
	}
	
	/**
	 * Takes every notice of one type owned by the account. tid is concatenated into the SQL rather
	 * than bound.
	 */
	public LinkedList<Notice> readNotice(String accountA,int tid){
		LinkedList<Notice> mNotices=new LinkedList<Notice>();
		try {
			mDatabase=mDBHelper.getReadableDatabase();
			
			Cursor mReadCursor=mDatabase.rawQuery("select * from "+TAB_NOTICE+" where "+
					COL_OWNER_USER+"=? and "+COL_TYPE_ID+"="+tid, new String[]{accountA});
			if(mReadCursor.moveToFirst()){
				while(!mReadCursor.isAfterLast()){
					Notice mNotice=new Notice();
					
					mNotice.mId=mReadCursor.getLong(mReadCursor.getColumnIndex(COL_ID));
					mNotice.mTypeId=mReadCursor.getLong(mReadCursor.getColumnIndex(COL_TYPE_ID));
					mNotice.mTitle=mReadCursor.getString(mReadCursor.getColumnIndex(COL_TITLE));
					mNotice.mContent=mReadCursor.getString(mReadCursor.getColumnIndex(COL_CONTENT));
					mNotice.mIntro=mReadCursor.getString(mReadCursor.getColumnIndex(COL_INTRO));
					mNotice.mImage=mReadCursor.getString(mReadCursor.getColumnIndex(COL_IMG));
					mNotice.mSenderHead=mReadCursor.getString(mReadCursor.getColumnIndex(COL_SENDER_HEAD));
					mNotice.mSenderNick=mReadCursor.getString(mReadCursor.getColumnIndex(COL_SENDER_NICK));
					mNotice.mSender=mReadCursor.getString(mReadCursor.getColumnIndex(COL_SENDER));
					
					mNotice.mUser=mReadCursor.getString(mReadCursor.getColumnIndex(COL_OWNER_USER));
					mNotice.mDate=mReadCursor.getLong(mReadCursor.getColumnIndex(COL_DATE));
					
					mNotice.mHasRead=mReadCursor.getInt(mReadCursor.getColumnIndex(COL_HAS_READ))==0;
					// Inserting at the head returns the rows in the reverse of the order the
					// cursor gave them; the query has no ORDER BY.
					mNotices.add(0, mNotice);
					mReadCursor.moveToNext();
				}
			}
			mReadCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mNotices;
		
	}
	//#############################   好友  ###########################################	
	public LinkedList<Friend> readFriend(){
		// Lists the current user's friends. The list order is the reverse of the order the cursor
		// returns, because of add(0, ...).
		LinkedList<Friend> mFriends=new LinkedList<Friend>();
		try {
			mDatabase=mDBHelper.getReadableDatabase();
			Cursor mCursor=mDatabase.rawQuery(
			"select * from "+TAB_FRIEND+" where "+COL_USER+"=?", new String[]{UserTool.mUser.mName});
			if(mCursor.moveToFirst()){
				while(!mCursor.isAfterLast()){
					Friend mRecord=new Friend();
					
					mRecord.mAuthor=mCursor.getString(mCursor.getColumnIndex(COL_AUTHOR));
					mRecord.mAuthorNick=mCursor.getString(mCursor.getColumnIndex(COL_AUTHOR_NICK));
					mRecord.mAuthorIcon=mCursor.getString(mCursor.getColumnIndex(COL_AUTHOR_ICON));
					mRecord.mLastMsg=mCursor.getString(mCursor.getColumnIndex(COL_LAST_MSG));
					mRecord.mMsgCount=mCursor.getInt(mCursor.getColumnIndex(COL_MSG_COUNT));
					mRecord.mDate=mCursor.getLong(mCursor.getColumnIndex(COL_DATE));
					mRecord.mHasRead=mCursor.getInt(mCursor.getColumnIndex(COL_HAS_READ))==0;
					
					mFriends.add(0, mRecord);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mFriends;
	}
	
	/**
	 * Upsert keyed by the current user and friend.mAuthor. It first checks for an existing row,
	 * then updates it or inserts a new one. Returns true when the update touched a row or the
	 * insert returned a row id above 0.
	 */
	public boolean addFriend(Friend friend){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			boolean isNewFriend=true;
			Cursor mCursor=mDatabase.rawQuery("select * from "+TAB_FRIEND+" where "+
					COL_USER+"=? and "+COL_AUTHOR+"=?", new String[]{UserTool.mUser.mName,friend.mAuthor});
			// Holds only the fields that may change. On update, the key columns stay as they are;
			// on insert, the key columns are added below.
			ContentValues mNewValues=new ContentValues();
			
			mNewValues.put(COL_AUTHOR_NICK, friend.mAuthorNick);
			mNewValues.put(COL_AUTHOR_ICON, friend.mAuthorIcon);
			mNewValues.put(COL_LAST_MSG, friend.mLastMsg);
			mNewValues.put(COL_MSG_COUNT, friend.mMsgCount);
			mNewValues.put(COL_DATE, friend.mDate);
			mNewValues.put(COL_HAS_READ, friend.mHasRead?0:1);
			if(mCursor.moveToFirst()){
				isNewFriend=false;
			}
			mCursor.close();
			// An update that matches no rows returns false, which can happen if the row was
			// removed between the check and the update.
			if(!isNewFriend){
				if(mDatabase.update(TAB_FRIEND, mNewValues, COL_AUTHOR+"=? and "+COL_USER+
						"=?", new String[]{friend.mAuthor,UserTool.mUser.mName})>0)
					return true;
				else
					return false;
			}
			
			// The key columns are added only for a new row.
			mNewValues.put(COL_USER, UserTool.mUser.mName);
			mNewValues.put(COL_AUTHOR, friend.mAuthor);
			if(mDatabase.insert(TAB_FRIEND, null, mNewValues)>0)
				return true;
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * A null or empty list returns true at once. Otherwise it returns true after calling addFriend
	 * on each item, whatever those calls return, because addFriend catches its own errors.
	 */
	public boolean addFriends(LinkedList<Friend> friends){
		if(friends!=null &&friends.size()!=0)
			try {
				mDatabase=mDBHelper.getWritableDatabase();
				for (int i = 0; i < friends.size(); i++) {
					addFriend(friends.get(i));
				}
				
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
		    return true;
		return false;
	}
	/**
	 * Overwrites the friend row's last message, unread flag (0 when read), unread count and date
	 * for this peer of the current user. If no row matches, nothing changes.
	 */
	public void updateFriendLastMsg(String account,String lastMsg,long date,boolean hasRead
			,int msgCount){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			
			ContentValues mNewValues=new ContentValues();
			
			mNewValues.put(COL_LAST_MSG, lastMsg);
			mNewValues.put(COL_HAS_READ, hasRead?0:1);
			mNewValues.put(COL_MSG_COUNT, msgCount);
			
			mNewValues.put(COL_DATE, date);
			
			mDatabase.update(TAB_FRIEND, mNewValues, COL_AUTHOR+"=? and "+COL_USER+
					"=?", new String[]{account,UserTool.mUser.mName});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void updateFriendVoip(String account,String voip){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			
			ContentValues mNewValues=new ContentValues();
			
			mNewValues.put(COL_VOIP, voip);
			
			mDatabase.update(TAB_FRIEND, mNewValues, COL_AUTHOR+"=? and "+COL_USER+
					"=?", new String[]{account,UserTool.mUser.mName});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void updateFriendNick(String account,String nick){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			
			ContentValues mNewValues=new ContentValues();
			
			mNewValues.put(COL_AUTHOR_NICK, nick);
			
			mDatabase.update(TAB_FRIEND, mNewValues, COL_AUTHOR+"=? and "+COL_USER+
					"=?", new String[]{account,UserTool.mUser.mName});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Clears both the unread flag and the unread message count for this peer.
	 */
	public void setFriendRead(String account){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			
			ContentValues mNewValues=new ContentValues();
			
			mNewValues.put(COL_HAS_READ, 0);
			mNewValues.put(COL_MSG_COUNT, 0);
			
			mDatabase.update(TAB_FRIEND, mNewValues, COL_AUTHOR+"=? and "+COL_USER+
					"=?", new String[]{account,UserTool.mUser.mName});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Removes all friend rows of the current user. Errors here are swallowed without being
	 * printed.
	 */
	public void delMyFriends(){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			mDatabase.execSQL("delete from "+TAB_FRIEND+" where "+COL_USER+"=?", new Object[]{UserTool.mUser.mName});
		} catch (Exception e) {
		}
		
	}
	
	
	public void delMyFriend(String account){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			mDatabase.execSQL("delete from "+TAB_FRIEND+" where "+COL_USER+"=?"
					+" and "+COL_AUTHOR+"=?", new Object[]{UserTool.mUser.mName,account});
		} catch (Exception e) {
		}
		
	}
	
	//#############################     聊天       ###########################################	
	public int readChatMsgCount(String account){
		// Counts this peer's messages in the current user's chat table. The result is 0 when none
		// exist or when the table was never created, because the query error is caught.
		int msgTotal=0;
		try {
			mDatabase=mDBHelper.getReadableDatabase();
			
			Cursor mCursor=mDatabase.rawQuery(
			"select count(*) from "+chatTable(UserTool.mUser.mName)+" where "+COL_USER+"=?",new String[]{account});
			if(mCursor.moveToFirst()){
				msgTotal=mCursor.getInt(0);
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return msgTotal;
	}
	/**
	 * Pages backwards from the newest message. Example with ids 1 to 50: index 0 and count 20
	 * fetch ids 50 to 31, and index 20 fetches 30 to 11.
	 */
	public LinkedList<ChatMsg> readChatMsg(String account,int index,int count){
		LinkedList<ChatMsg> mChatMsgs=new LinkedList<ChatMsg>();
		try {
			mDatabase=mDBHelper.getReadableDatabase();
			Cursor mCursor=mDatabase.rawQuery(
			"select * from "+chatTable(UserTool.mUser.mName)+" where "+COL_USER+"=?"
			+" order by "+COL_ID+" desc limit "+index+","+count+";",new String[]{account});
			if(mCursor.moveToFirst()){
				while(!mCursor.isAfterLast()){
					ChatMsg mRecord=new ChatMsg();
					
					mRecord.mId=mCursor.getString(mCursor.getColumnIndex(COL_MSG_ID));
					mRecord.mDate=mCursor.getLong(mCursor.getColumnIndex(COL_DATE));
					mRecord.mState=mCursor.getInt(mCursor.getColumnIndex(COL_STATE));
					mRecord.mContent=mCursor.getString(mCursor.getColumnIndex(COL_CONTENT));
					mRecord.mUser=mCursor.getString(mCursor.getColumnIndex(COL_USER));
					mRecord.mIsMeSent=mCursor.getInt(mCursor.getColumnIndex(COL_TYPE_ID))==0;
					
					// Inserting at the head turns each descending page into oldest-first order, so
					// ids 50 to 31 come back as 31 to 50.
					mChatMsgs.add(0, mRecord);
					mCursor.moveToNext();
				}
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mChatMsgs;
	}
	
	/**
	 * Returns the first row with this message id, or null if none or on error.
	 */
	public ChatMsg readChatMsg(String msgId){
		ChatMsg mChatMsg=null;
		try {
			mDatabase=mDBHelper.getReadableDatabase();
			Cursor mCursor=mDatabase.rawQuery(
			"select * from "+chatTable(UserTool.mUser.mName)+" where "+COL_MSG_ID+"=?",new String[]{msgId});
			if(mCursor.moveToFirst()){
					ChatMsg mRecord=new ChatMsg();
					
					mRecord.mId=mCursor.getString(mCursor.getColumnIndex(COL_MSG_ID));
					mRecord.mDate=mCursor.getLong(mCursor.getColumnIndex(COL_DATE));
					mRecord.mState=mCursor.getInt(mCursor.getColumnIndex(COL_STATE));
					mRecord.mContent=mCursor.getString(mCursor.getColumnIndex(COL_CONTENT));
					mRecord.mUser=mCursor.getString(mCursor.getColumnIndex(COL_USER));
					mRecord.mIsMeSent=mCursor.getInt(mCursor.getColumnIndex(COL_TYPE_ID))==0;
					
					mChatMsg=mRecord;
			}
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mChatMsg;
	}
	
	/**
	 * Deduplicates on msg_id. A message already stored returns true without writing, so a repeated
	 * delivery is harmless.
	 */
	public boolean addChat(ChatMsg msg,String account){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			
			Cursor mCursor=mDatabase.rawQuery(
			"select * from "+chatTable(UserTool.mUser.mName)+" where "+COL_MSG_ID+"=?", new String[]{msg.mId});
			if(mCursor.moveToFirst()){
				mCursor.close();
				return true;			//已有此条信息
			}
			mCursor.close();
			ContentValues mNewValues=new ContentValues();
			
			mNewValues.put(COL_MSG_ID, msg.mId);
			// COL_OWNER_USER and COL_USER are both "_user", so this fills the peer column that
			// readChatMsg and readChatMsgCount filter on.
			mNewValues.put(COL_OWNER_USER, msg.mUser);
			mNewValues.put(COL_CONTENT, msg.mContent);
			mNewValues.put(COL_DATE, msg.mDate);
			mNewValues.put(COL_STATE, msg.mState);
			// 0 marks a message this user sent; readers map type_id 0 back to mIsMeSent.
			mNewValues.put(COL_TYPE_ID, msg.mIsMeSent?0:1);
			
			if(mDatabase.insert(chatTable(UserTool.mUser.mName), null, mNewValues)>0)
			    return true;
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Sets the state of every row with this message id.
	 */
	public void updateChatMsgState(String msgId,int state,long date){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			
			ContentValues mNewValues=new ContentValues();
			
			mNewValues.put(COL_STATE, state);
			// A date of 0 or less leaves the stored date as it is, so callers can change only the
			// state.
			if(date>0)
				mNewValues.put(COL_DATE, date);
			
			mDatabase.update(chatTable(UserTool.mUser.mName), mNewValues, COL_MSG_ID+"=?", new String[]{""+msgId});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Must run for a user before the chat methods use that user's table; otherwise their queries
	 * fail and return empty results. Calling it again when the table already exists does nothing.
	 */
	public void createChatMsgTable(String userAccount){
		try {
			mDatabase=mDBHelper.getWritableDatabase();
			
			// The existence check binds the raw name, without quotes, because sqlite_master stores
			// names unquoted.
			Cursor mCursor=mDatabase.rawQuery(DB_TABLE_CHAT_EXIST, new String[]{TAB_CHAT+userAccount});
			if(mCursor.moveToNext() && mCursor.getInt(0)>0){
				mCursor.close();
				return;
			}
			
			// chatTable supplies the quoted name for the %s in the create statement.
			mDatabase.execSQL(String.format(DB_TABLE_CHAT,chatTable(userAccount)));
			mCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Wraps the prefixed account in double quotes and doubles any quote inside, so the account can
	 * form a valid identifier. Example: ab"c becomes "chat_msg_ab""c".
	 */
	private static String chatTable(String account){
		return "\""+(TAB_CHAT+account).replace("\"","\"\"")+"\"";
	}
	
	/**
	 * Closes the helper and its cached database. Later calls would reopen through
	 * getReadableDatabase or getWritableDatabase.
	 */
	public void release(){
		mDBHelper.close();
		
	}
	/**
	 * Opens the database file named by DB_NAME at version DB_VER, creating it or upgrading it as
	 * needed.
	 */
	public static class DataBaseHelper extends SQLiteOpenHelper{

		public DataBaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VER);
			
		}

		/**
		 * Creates only the article, notice and friend tables; per-user chat tables are made later
		 * by createChatMsgTable.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DataBase.DB_TABLE_ART);
			db.execSQL(DataBase.DB_TABLE_NOTICE);
			db.execSQL(DataBase.DB_TABLE_FRIEND);
			
		}

		/**
		 * Any older version loses all stored data: each table is dropped and onCreate rebuilds the
		 * tables empty. Each drop has its own try, so a missing table does not stop the rest.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(oldVersion<DB_VER){
				try {
					db.execSQL(DataBase.DB_DEL_ART);
				} catch (Exception e) {
				}
				try {
					db.execSQL(DataBase.DB_DEL_NOTICE);
				} catch (Exception e) {
				}
				try {
					db.execSQL(DataBase.DB_DEL_FRIEND);
				} catch (Exception e) {
				}
				try {
					db.execSQL(DataBase.DB_DEL_CHAT);
				} catch (Exception e) {
				}
				onCreate(db);
			}
			
		}
		
	}
	

}
