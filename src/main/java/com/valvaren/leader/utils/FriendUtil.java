/*
 * Runs friend and follow actions. Each entry point returns early when Util.needLogin reports that
 * login is needed. Otherwise it puts the matching request parser on the caller's task and runs
 * that task on AsyncTask's thread pool, so results arrive through the task's listener. Adding a
 * friend and editing a remark first show a custom dialog built from one shared layout, and the
 * request starts only when its button is pressed. Deleting a friend or unfollowing asks for
 * confirmation first.
 */
package com.valvaren.leader.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvaren.leader.obj.Author;
import com.valvaren.leader.obj.Notice;
import com.valvaren.leader.parser.NParserFriendAdd;
import com.valvaren.leader.parser.NParserFriendRemark;
import com.valvaren.leader.parser.ParserFollowAdd;
import com.valvaren.leader.parser.ParserFollowDel;
import com.valvaren.leader.parser.ParserFriendAgree;
import com.valvaren.leader.parser.ParserFriendDel;
import com.valvaren.leader.parser.ParserFriendDisagree;
import com.valvaren.leader.qking.R;

public class FriendUtil {
	
	/**添加好友
	 */
	public static void addFriend(Context context, Author user, 
			final TaskPostBase task, final OnChoseListener choseListener){
		if(Util.needLogin(context))return;
		// A null user or task is ignored silently, and no dialog appears.
		if(user == null || task == null)return;
		
		View view = View.inflate(context, R.layout.dlg_add_friend, null);
		final View headView = view.findViewById(R.id.dlg_add_friend_head);
		TextView nickView = (TextView)view.findViewById(R.id.dlg_add_friend_nick);
		final EditText remarkView = (EditText)view.findViewById(R.id.dlg_add_friend_remark);
		final EditText reasonView = (EditText)view.findViewById(R.id.dlg_add_friend_reason);
		final Button okm = (Button)view.findViewById(R.id.dlg_add_friend_ok);

		//设置头像
		Drawable draw = DownFile.getImg(DownFile.TYPE_HEAD, user.mHead);
		if (draw == null) {
			headView.setBackgroundResource(R.drawable.default_head);
		} else {
			headView.setBackgroundDrawable(draw);
		}
		
		nickView.setText(user.mNick);
		
		AlertDialog mDlg = null;
		// The themed Builder constructor exists only from API 11, so older systems use the default
		// theme.
		if(Build.VERSION.SDK_INT>=11){
			mDlg = new AlertDialog.Builder(context, R.style.MyDialogThemeNoBg).create();
		}else{
			mDlg = new AlertDialog.Builder(context).create();
		}
		
		// The inflated layout is set after show and replaces the content the AlertDialog created.
		mDlg.show();
		mDlg.setContentView(view);
		// AlertDialog sets this flag when its own content has no text fields, and that would keep
		// the soft keyboard away from the EditTexts in the custom layout.
		mDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		reasonView.requestFocus();
		
		//按钮点击
		final AlertDialog dialog = mDlg;
		okm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(choseListener!=null){
					// The listener hears of the choice before the request starts, and the dialog
					// is dismissed right after the request starts.
					choseListener.onChose(true);
				}
				String reamrk = remarkView.getText().toString().trim();
				String reason = reasonView.getText().toString().trim();
				
				NParserFriendAdd parser = new NParserFriendAdd();
				parser.setInfo(user, reamrk, reason);
				task.setParser(parser);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				dialog.dismiss();
			}
		});
		
		return;
	}
	
	/*
	 * 同意添加好友
	 */
	public static void agreeFriend(final Context context, final Notice notice, final TaskBase task){
		if(Util.needLogin(context))return;
		
		ParserFriendAgree parser = new ParserFriendAgree();
		parser.setInfo(notice);
		task.setParser(parser);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**拒绝添加好友
	 */
	public static void disagreeFriend(final Context context, final Notice notice, final TaskBase task){
		if(Util.needLogin(context))return;
		
		ParserFriendDisagree parser = new ParserFriendDisagree();
		parser.setInfo(notice);
		task.setParser(parser);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/*
	 * 删除好友
	 */
	public static void delFriend(Context context, final Author author, final TaskBase task){
		if(Util.needLogin(context))return;
		
		new AlertDialog.Builder(context).setMessage("是否删除好友【" + author.mNick + "】？").setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dlg, int which) {
				ParserFriendDel parser = new ParserFriendDel();
				parser.setInfo(author);
				task.setParser(parser);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dlg, int which) {
				// Cancel still reports a finish with code 0 through the task's listener, so
				// callers waiting on the task are told even though no request ran.
				task.getListener().onFinish(0, true, null);
			}
		}).show();
	}	
	
	/**修改好友备注
	 */
	public static void modRemark(Context context, Notice notice, final TaskPostBase task,final OnChoseListener choseListener){
		if(Util.needLogin(context))return;
		if(notice == null || task == null)return;

		View view = View.inflate(context, R.layout.dlg_add_friend, null);
		final View headView = view.findViewById(R.id.dlg_add_friend_head);
		TextView nickView = (TextView)view.findViewById(R.id.dlg_add_friend_nick);
		final EditText remarkView = (EditText)view.findViewById(R.id.dlg_add_friend_remark);
		final EditText reasonView = (EditText)view.findViewById(R.id.dlg_add_friend_reason);
		Button okm = (Button)view.findViewById(R.id.dlg_add_friend_ok);

		//设置头像
		Drawable draw = DownFile.getImg(DownFile.TYPE_HEAD, notice.mSenderHead);
		if (draw == null) {
			headView.setBackgroundResource(R.drawable.default_head);
		} else {
			headView.setBackgroundDrawable(draw);
		}

		nickView.setText(notice.mSenderNick);
		// The add-friend layout is reused here, with the button relabelled and the reason field
		// hidden.
		okm.setText("添加备注");
		reasonView.setVisibility(View.GONE);
		
		//提取备注
		if(notice.mContent != null && !notice.mContent.equals("null")){
			int pos = notice.mContent.indexOf("我是");
			String remark = notice.mContent;
			if(pos>=0) remark = remark.substring(pos+2); 
			pos = remark.indexOf('，');
			if(pos<0)pos = remark.indexOf(',');
			if(pos<0)pos = remark.indexOf(' ');
			if(pos>2)remark = remark.substring(0, pos);
			if(remark.length()>16) remark = remark.substring(0, 16);
			remarkView.setText(remark);
		}
		
		AlertDialog mDlg = null;
		if(Build.VERSION.SDK_INT>=11){
			mDlg = new AlertDialog.Builder(context, R.style.MyDialogThemeNoBg).create();
		}else{
			mDlg = new AlertDialog.Builder(context).create();
		}
		
		mDlg.show();
		mDlg.setContentView(view);
		mDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		reasonView.requestFocus();

		//按钮点击
		final AlertDialog dialog = mDlg;
		okm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(choseListener!=null){
					choseListener.onChose(true);
				}
				String reamrk = remarkView.getText().toString().trim();

				NParserFriendRemark parser = new NParserFriendRemark();
				// Only the remark is sent with the notice; the hidden reason field is never read.
				parser.setInfo(notice, reamrk);
				task.setParser(parser);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				dialog.dismiss();
			}
		});

		return;
	}
	
	/*
	 * 关注
	 */
	public static void addFollow(Context context, final Author author, TaskBase task){
		if(Util.needLogin(context)) return;
		
		ParserFollowAdd parser = new ParserFollowAdd();
		parser.setInfo(author);
		task.setParser(parser);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/*
	 * 不再关注
	 */
	public static void delFollow(Context context, final Author author, final TaskBase task){
		if(Util.needLogin(context))return;
		
		// Unlike delFriend, this dialog can be closed by back or by touching outside it. In that
		// case neither button runs and the listener gets no callback.
		new AlertDialog.Builder(context).setMessage("是否取消关注【" + author.mNick + "】？").setPositiveButton("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dlg, int which) {
				ParserFollowDel parser = new ParserFollowDel();
				parser.setInfo(author);
				task.setParser(parser);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dlg, int which) {
				task.getListener().onFinish(0, true, null);
			}
		}).show();
	}

	/**
	 * Callback that tells whether the user confirmed a dialog. The callers in this class only ever
	 * pass true.
	 */
	public static interface OnChoseListener{
		public void onChose(boolean isPositive);
	}
}
