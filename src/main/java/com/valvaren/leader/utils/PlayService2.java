/*
 * Runs audio playback as a bound foreground service around one MediaPlayer. Clients get a
 * PlayBinder from onBind, start tracks through it and register PlayCallback listeners, and
 * updateState passes each state change on to those listeners. A track whose local file is missing
 * goes to the download task, and the MUSIC_DOWNING broadcast later starts it if it still matches
 * the current track. The same receiver handles the pause, resume and next taps from the custom
 * notification. setNotification rebuilds that notification after each change, and a
 * self-rescheduling handler message sends progress every 250 ms while audio plays.
 */
package com.valvaren.leader.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.adapter.AdapterArticle;
import com.valvaren.leader.adapter.ClubMediaAdapter;
import com.valvaren.leader.obj.NewClubData;
import com.valvaren.leader.qking.R;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;

public class PlayService2 extends Service implements Handler.Callback {

	private PlayBinder mBinder = new PlayBinder();

	/**
	 * Listener contract for playback events. For ACT_PLAY, i is the article id; for ACT_PROGRESS,
	 * i and j are position and duration in milliseconds; the other codes sent by this service pass
	 * zeros.
	 */
	public interface PlayCallback {
		int ACT_PLAY = 100;
		int ACT_PROGRESS = 101;
		int ACT_OVER = 102;
		int ACT_STOP = 103;
		int ACT_PAUSE = 104;
		int ACT_RESUME = 105;
		int ACT_SHOW_LOADING = 200;
		int ACT_LOADING_OVER = 201;
		int ACT_SET_TIME = 202;

		/**
		 * 更新状态
		 * @param state 状态码
		 * @param i 参数一
		 * @param j 参数二
		 */
		public void updateState(int state, int i, int j);
	}

	private MediaPlayer mPlayer;
	/**
	 * Pausing leaves mIsPlaying true, so this flag is what tells paused apart from playing.
	 */
	private boolean mIsPause;
	private boolean mIsPlaying;
	/**
	 * Assigned before a missing file is downloaded, so the download broadcast can be matched to it
	 * by mArtId; null after stop or completion.
	 */
	private Mp3File mCurMusic;
	private Mp3DownTask mDownTask;
	private RemoteViews mRemoteViews;
	private NotificationManager mManager;
	private ServiceBR mServiceBR;
	private Handler mHandler;
	/**
	 * Iterated by updateState, so a callback must not add or remove callbacks from inside
	 * updateState. Whether the list is empty decides if completion and the notification's next
	 * button advance the track here or defer to a client.
	 */
	private LinkedList<PlayCallback> mCallbacks = new LinkedList<PlayCallback>();
	private ClubMediaAdapter mAdapterArticle;

	@Override
	public void onCreate() {
		super.onCreate();
		// The service itself is the handler callback, so both message 2002 and the 2009 progress
		// tick arrive in handleMessage on the main thread.
		mHandler = new Handler(this);
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(mCompletionListener);
		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mServiceBR = new ServiceBR();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(500);
		filter.addAction("com.valvaren.MUSIC_DOWNING");
		filter.addAction("com.valvaren.MUSIC_PAUSE");
		filter.addAction("com.valvaren.MUSIC_RESUME");
		filter.addAction("com.valvaren.MUSIC_NEXT_SER");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mServiceBR, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mServiceBR, filter);
		}
		mAdapterArticle = new ClubMediaAdapter();
		mDownTask = Mp3DownTask.getInstance();
		// Starts the 250 ms progress loop, which keeps rescheduling itself until onDestroy removes
		// it.
		checkTimer();
	}

	private void getMore() {

	}

	private void refresh() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the progress loop before the player is released below, so checkTimer never reaches
		// a released player.
		mHandler.removeMessages(2009);
		unregisterReceiver(mServiceBR);
		EventBus.getDefault().unregister(this);
		stop();
		if (mRemoteViews != null) mManager.cancel(100);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	/**
	 * 播放管理
	 */
	public class PlayBinder extends Binder {

		public void addCallback(PlayCallback callback) {
			mCallbacks.add(callback);
		}

		public void removeCallback(PlayCallback callback) {
			mCallbacks.remove(callback);
		}

		public boolean isPlaying() {
			return mIsPlaying;
		}

		/**
		 * True only for audible playback, unlike isPlaying, which stays true while paused.
		 */
		public boolean isTruePlaying() {
			return mIsPlaying && !mIsPause;
		}

		public Mp3File getPlayer() {
			return mCurMusic;
		}

		public void playMusic(final Mp3File mp3) {
			// stop resets the player and clears mCurMusic, so the new track is assigned after it.
			stop();
			mCurMusic = mp3;
			boolean isExist = new File(Mp3File.getPath(mp3)).exists();
			if (isExist) {
				play(mp3);
			}
			else {
				// With no local file yet, the track is downloaded and started later by the
				// MUSIC_DOWNING branch of ServiceBR.
				mDownTask.loadFileFirst(mp3);
			}
		}

		public void pause() {
			pausePlay();
		}

		public void resume() {
			resumePlay();
		}

		public void seek(int i) {
			// These player calls can throw when the player is not in a suitable state; the getters
			// below then report 0.
			try {
				mPlayer.seekTo(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void getMoreData() {
			getMore();
		}

		public void onRefresh() {
			refresh();
		}

		public int getDuration () {
			try {
				return mPlayer.getDuration();
			} catch (Exception e) {
				return 0;
			}
		}

		public int getCurrentPosition () {
			try {
				return mPlayer.getCurrentPosition();
			} catch (Exception e) {
				return 0;
			}
		}

		public ClubMediaAdapter getAdapter() {
			return null;
		}

		public void getData() {
		}

	}

	/**
	 * 播放结束时，如果没有回调在listener中，就执行下一个
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer arg0) {
			// Clearing mCurMusic here makes getCurIndex return -1, so a following next() starts
			// the adapter's first item whenever the adapter has data.
			mIsPlaying = false;
			mCurMusic = null;
			AdapterArticle.mCurListenId = -1;
			mAdapterArticle.notifyDataSetChanged();
			setNotification(null);
			// With no listener bound, the service advances by itself; otherwise the client decides
			// what plays next.
			if (mCallbacks.size() == 0) next();
			else updateState(PlayCallback.ACT_OVER, 0, 0);
		}

	};

	/**
	 * 播放
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 2002:
				Mp3File mp3 = (Mp3File) msg.obj;
				mCurMusic = mp3;
				boolean isExist = new File(Mp3File.getPath(mp3)).exists();
				if (isExist) {
					play(mp3);
				}
				else {
					mDownTask.loadFileFirst(mp3);
				}
				break;

			case 2009:
				checkTimer();
				break;
		}
		return true;
	}

	/**
	 * 播放音乐
	 */
	private void play(Mp3File musicPlayer) {
		// Resets the player to idle so setDataSource is allowed; prepare is synchronous and blocks
		// until the file is ready.
		stop();
		try {
			String path = Util.PATH_READ_MUSIC + "/" + musicPlayer.mName;
			mPlayer.setDataSource(path);
			mPlayer.prepare();
			mPlayer.start();
			mIsPlaying = true;
			mIsPause = false;
			mCurMusic = musicPlayer;
			setNotification(musicPlayer.mDesc);
			AdapterArticle.mCurListenId = musicPlayer.mArtId;
			mAdapterArticle.notifyDataSetChanged();
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
			SharedPreferences.Editor edit = preference.edit();
			edit.putString("listen_article", musicPlayer.mDesc);
			edit.apply();
			updateState(PlayCallback.ACT_PLAY, (int) musicPlayer.mArtId, 0);
		} catch (Exception e) {
			// On any failure the service stays stopped, because stop already cleared the state and
			// the flags are only set after start succeeds.
			e.printStackTrace();
		}
	}

	/**
	 * 暂停播放
	 */
	private void pausePlay() {
		try {
			mPlayer.pause();
		} catch (Exception e) {
		}
		// Marked paused even if pause() threw.
		mIsPause = true;
		setNotification(mCurMusic != null ? mCurMusic.mDesc : null);
		updateState(PlayCallback.ACT_PAUSE, 0, 0);
	}

	/**
	 * 重新播放
	 */
	private void resumePlay() {
		try {
			mPlayer.start();
			mIsPause = false;
			// With no current track this line throws, and the catch falls back to stop.
			setNotification(mCurMusic.mDesc);
			updateState(PlayCallback.ACT_RESUME, 0, 0);
		} catch (Exception e) {
			stop();
		}
	}

	/**
	 * 停止播放
	 */
	private void stop() {
		// State and notification are reset even when mPlayer is null.
		mIsPlaying = false;
		mCurMusic = null;
		mAdapterArticle.notifyDataSetChanged();
		setNotification(null);
		if (mPlayer == null) return;
		try {
			// ACT_STOP goes out only when stop() returns normally.
			mPlayer.stop();
			updateState(PlayCallback.ACT_STOP, 0, 0);
		} catch(Exception e) {

		}
		try {
			// reset returns the player to idle, which the next setDataSource requires.
			mPlayer.reset();
		} catch(Exception e) {

		}
	}

	/**
	 * 下一曲
	 */
	private void next() {
		int index = getCurIndex();
		// Does nothing at the last item: with 3 items and index 2, the test 2 >= 2 returns.
		if (index >= mAdapterArticle.getData().size() - 1) return;
		NewClubData item = mAdapterArticle.getItem(index + 1);
		mBinder.playMusic(new Mp3File(item.id, item.mediaUrl, item.title));
	}

	/**
	 * 获取当前播放的文章在列表中的位置
	 */
	private int getCurIndex() {
		if (mCurMusic != null && mAdapterArticle != null) {
			for(int i = 0; i < mAdapterArticle.getData().size(); i++) {
				NewClubData item = mAdapterArticle.getItem(i);
				if (mCurMusic.mArtId == item.id) return i;
			}
		}
		return -1;
	}

	/**
	 * 通知回调
	 */
	private void updateState(int what, int arg1, int arg2) {
		Iterator<PlayCallback> temp = mCallbacks.iterator();
		while(temp.hasNext()) {
			PlayCallback callback = temp.next();
			callback.updateState(what, arg1, arg2);
		}
	}

	/**
	 * 全局
	 */
	private class ServiceBR extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if (action.equals("com.valvaren.MUSIC_DOWNING")) {
				Mp3File mp3 = (Mp3File) arg1.getSerializableExtra("mp3");
				// Plays only when the downloaded file is still the current track and its mDownSize
				// is -200; every other download broadcast is ignored.
				if (mCurMusic == null || mp3.mArtId != mCurMusic.mArtId || mp3.mDownSize != -200) return;
				play(mp3);
			}
			else if (action.equals("com.valvaren.MUSIC_PAUSE")) {
				pausePlay();
			}
			else if (action.equals("com.valvaren.MUSIC_RESUME")) {
				resumePlay();
			}
			else if (action.equals("com.valvaren.MUSIC_NEXT_SER")) {
				// Without listeners the service skips ahead itself; with listeners it rebroadcasts
				// MUSIC_NEXT so the client picks the track.
				if (mCallbacks.size() == 0) next();
				else {
					Intent intent = new Intent ("com.valvaren.MUSIC_NEXT");
					sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * 更新状态递归操作
	 */
	private void checkTimer() {
		// Removing any queued tick first keeps exactly one 2009 message pending, even when
		// checkTimer runs early.
		mHandler.removeMessages(2009);
		mHandler.sendEmptyMessageDelayed(2009, 250);
		if (mPlayer != null && mPlayer.isPlaying()) {
			// Sent only while audio is actually playing, so a paused or stopped player sends no
			// progress.
			updateState(PlayCallback.ACT_PROGRESS, mPlayer.getCurrentPosition(), mPlayer.getDuration());
		}
	}

	/**
	 * 通知栏
	 */
	private void setNotification(String title) {
		// Rebuilt from scratch on every state change; a null title leaves the layout's own title
		// text.
		mRemoteViews = new RemoteViews(getPackageName(), R.layout.notify_music);
		if (title != null) mRemoteViews.setTextViewText(R.id.notify_music_title, title);
		Intent showIntent = new Intent(this, MainActivity.class);
		// Each PendingIntent gets its own request code (5 for the activity, 2 pause, 6 resume, 3
		// next) so they stay separate; FLAG_UPDATE_CURRENT refreshes an existing one in place.
		PendingIntent pend = PendingIntent.getActivity(this, 5, showIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		mRemoteViews.setOnClickPendingIntent(R.id.notify_music, pend);
		if (mIsPlaying && !mIsPause) {
			mRemoteViews.setViewVisibility(R.id.notify_music_pause, View.VISIBLE);
			mRemoteViews.setViewVisibility(R.id.notify_music_resume, View.GONE);
			Intent intent = new Intent();
			intent.setAction("com.valvaren.MUSIC_PAUSE");
			PendingIntent broadcast = PendingIntent.getBroadcast(this, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mRemoteViews.setOnClickPendingIntent(R.id.notify_music_pause, broadcast);
		}
		else {
			mRemoteViews.setViewVisibility(R.id.notify_music_pause, View.GONE);
			mRemoteViews.setViewVisibility(R.id.notify_music_resume, View.VISIBLE);
			Intent intent = new Intent();
			intent.setAction("com.valvaren.MUSIC_RESUME");
			PendingIntent broadcast = PendingIntent.getBroadcast(this, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mRemoteViews.setOnClickPendingIntent(R.id.notify_music_resume, broadcast);
		}
		{
			Intent intent = new Intent();
			intent.setAction("com.valvaren.MUSIC_NEXT_SER");
			PendingIntent broadcast = PendingIntent.getBroadcast(this, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mRemoteViews.setOnClickPendingIntent(R.id.notify_music_next, broadcast);
		}
		Notification notification;
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = "chinaqking";
			//只在Android O之上需要渠道
			NotificationChannel notificationChannel = new NotificationChannel(channelId, "chinaqking", NotificationManager.IMPORTANCE_LOW);
			// Creating a channel that already exists is allowed, so this can run on every update.
			mManager.createNotificationChannel(notificationChannel);
			notification = new Notification.Builder(this).setChannelId(channelId)
					.setContentIntent(pend)
					.setSmallIcon(R.drawable.icon_notify)
					.setCustomContentView(mRemoteViews)
					.build();
		} else {
			notification = new NotificationCompat.Builder(this)
					.setContentIntent(pend)
					.setSmallIcon(R.drawable.icon_notify)
					.setCustomContentView(mRemoteViews)
					.build();
		}
		// Reusing id 100 replaces the notification, and the service stays in the foreground even
		// after stop; onDestroy cancels id 100.
		startForeground(100, notification);
	}

}
