/*
 * Keeps the signed-in user and a list of remembered accounts in static fields that the whole app
 * shares, and saves that list to a file. saveUserInfo uses findUserInfo to merge the current user
 * into the list, and getUserCount reads the same list. showLogin opens the login screen. getMoney
 * runs a background task, and its callback writes the returned balances into mUser and then
 * broadcasts a pay-result intent.
 */
package com.valvaren.leader.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.valvaren.leader.activity.FlashActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.app.App;
import com.valvaren.leader.obj.UserInfo;
import com.valvaren.leader.parser.pay.ParserGetMoney;

import java.util.LinkedList;

public class UserTool
{
	public static UserInfo mUser;
	public static LinkedList<UserInfo> mUserList;
	public static boolean mIsReg;
	public static long mExpires;
	/**
	 * Holds the largest long value until something assigns it.
	 */
	public static long mExpiresIn=Long.MAX_VALUE;

	public static int mCartCount;
	public static int KEY_COUNT;

	public static String mOldName;
	public static UserInfo mLoginUser;
	
	public static boolean hasSaveUser()
	{
		// True only when a name and password are both present and password saving is on.
		return mUser!=null
				&& mUser.mName!=null
				&& mUser.mSavePsw
				&& mUser.mPsw!=null;
	}

	public static UserInfo findUserInfo(UserInfo ui)
	{
		for(int i=0;i<mUserList.size();i++)
		{
			UserInfo item=mUserList.get(i);
			// An entry matches by name, or when the lookup's phone equals the stored name.
			// mUserList must be non-null, and every stored entry needs a non-null mName, or the
			// comparison throws.
			if(item.mName.equals(ui.mName)
					||(ui.mTel!=null
						&& ui.mTel.equals(item.mName)))
			{
				return item;
			}
		}
		return null;
	}

	public static void saveUserInfo()
	{
		if(mUser!=null)
		{
			// An existing entry is removed and refreshed from mUser instead of being added twice.
			// Re-adding it at index 0 keeps the latest account first. The file is written even
			// when mUser is null.
			UserInfo ui=findUserInfo(mUser);
			if(ui==null)
			{
				ui=new UserInfo(mUser);
			}
			else
			{
				mUserList.remove(ui);
				ui.clone(mUser);
			}
			mUserList.add(0,ui);
		}
		Util.saveFile(mUserList, Util.PATH_USER);
	}

	public static int getUserCount()
	{
		if(mUserList==null
				|| mUserList.size()==0)
		{
			return 0;
		}
		else if(mUserList.get(0).mIsGuest)
		{
			return 0;
		}
		return mUserList.size();
	}

	public static void showLogin(Context ctx,boolean first)
	{
		Intent intent=new Intent(ctx,FlashActivity.class);
		// isFirst is always false here, and autoLogin carries the caller's flag.
		intent.putExtra("isFirst",false);
		intent.putExtra("autoLogin",first);
		ctx.startActivity(intent);
	}

	public static void getMoney()
	{
		TaskBase.OnTaskFinishListener ltn=new TaskBase.OnTaskFinishListener()
		{
			@Override
			public void onFinish(int result,boolean isStop,TaskBase.Parser parser)
			{
				// Balances change only on result 0 when the task was not stopped, and mUser must
				// be non-null at that point.
				if(result == 0 && !isStop)
				{
					UserInfo user=UserTool.mUser;
					ParserGetMoney p=(ParserGetMoney)parser;
					user.mMoney=p.mMoney;
					user.mCoin=p.mCoin;
					user.mAward=p.mAward;

					Intent it=new Intent("com.valvaren.PAY_RESULT");
					MainActivity.getInstance().sendBroadcast(it);
				}
			}
		};
		TaskBase task=new TaskBase(App.getInstance(),new ParserGetMoney(),ltn);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}
}
