/*
 * A background service that plays article audio with MediaPlayer and keeps a foreground
 * notification with pause, resume and next buttons. It also loads the paged article list shown
 * through the shared AdapterArticle. Bound clients use PlayBinder to play, pause, seek and page
 * the list, and they register PlayCallback listeners, which updateState notifies of every event.
 * playMusic plays a file already at its local path; otherwise it hands the file to Mp3DownTask and
 * waits for ServiceBR to receive the download-complete broadcast. A self-reposting handler message
 * reports progress every 250 ms.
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
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.valvaren.leader.activity.ListenActivity;
import com.valvaren.leader.adapter.AdapterArticle;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.ArticleSave;
import com.valvaren.leader.obj.ArticleStore;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.parser.ParserArticleListens;
import com.valvaren.leader.qking.R;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

public class PlayService extends Service implements Handler.Callback {
    private DataBase mDataBase; // 数据库
    private ServiceBR mServiceBR; // 广播接收者BR
    private Mp3DownTask mDownTask; // 下载管理任务
    private RemoteViews mRemoteViews; // 通知标签
    /**
     * Set by pausePlay even when MediaPlayer.pause throws. Cleared by play and by a successful
     * resumePlay.
     */
    private boolean mIsPause; // 是否处于暂停状态
    /**
     * True from a successful play until stop or completion. It stays true while paused, so paused
     * playback means both flags are true.
     */
    private boolean mIsPlaying; // 是否正在播放中
    private Handler mHandler; // 消息Handler
    /**
     * Assigned before a download starts, so ServiceBR can match the finished file. It is null
     * after stop, after completion, or after a play whose prepare failed.
     */
    private Mp3File mCurMusic; // 当前播放的媒体
    private MediaPlayer mPlayer; // 媒体播放器
    private NotificationManager mManager; // 通知管理器
    private PlayBinder mBinder = new PlayBinder(); // 绑定器
    /**
     * Listened-article records, read from the database in onCreate and appended by play. hasRead
     * scans them to mark fetched articles as read.
     */
    private LinkedList<ArticleSave> mArticles = new LinkedList <>();
    /**
     * When this list is empty, completion and the notification's next button advance the list
     * inside the service instead of leaving it to a UI.
     */
    private LinkedList <PlayCallback> mCallbacks = new LinkedList <>(); // 回调
    private com.valvaren.leader.parser.ParserArticleListens mParserArticles = new com.valvaren.leader.parser.ParserArticleListens(); // 列表解析器请求文章类表
    /**
     * Non-null only while a list request runs; onFinish clears it and isDowning reports it.
     */
    private TaskBase mTaskBase; // 请求
    private AdapterArticle mAdapterArticle; // 文章显示item对象
    /**
     * Counts consecutive responses that added nothing while the total wasn't reached; it is reset
     * whenever a response doesn't meet that condition.
     */
    private int mGetDataErrorCount;
    /**
     * 自定义一个播放正在播放的广播接口，所有要接收此广播的Activity都需要实现此接口
     */
    public interface PlayCallback {
        public int ACT_PLAY = 100; // 播放了
        public int ACT_PROGRESS = 101; // 进度
        public int ACT_OVER = 102; // 播放结束
        public int ACT_STOP = 103; // 播放停止
        public int ACT_PAUSE = 104; // 播放暂停
        public int ACT_RESUME = 105; // 播放继续
        public int ACT_SHOW_LOADING = 200; // 显示loading
        public int ACT_LOADING_OVER = 201; // 加载结束(成功/失败)
        public int ACT_SET_TIME = 202; // 设置刷新时间

        /**
         * time and totalTime carry milliseconds for ACT_PROGRESS. play passes the article id in
         * time, and list loading passes 1 in time after a successful page.
         */
        void updateState(int state, int time, int totalTime);
    }

    // 构造一个绑定器
    public class PlayBinder extends Binder {

        public void addCallback(PlayCallback callback) {
            mCallbacks.add(callback);
        }

        public void removeCallback(PlayCallback callback) {
            mCallbacks.remove(callback);
        }

        /**
         * Stays true while paused; isTruePlaying excludes the paused case.
         */
        public boolean isPlaying() {
            return mIsPlaying;
        }

        public boolean isTruePlaying() {
            return mIsPlaying && !mIsPause;
        }

        public Mp3File getPlayer() {
            return mCurMusic;
        }

        /**
         * stop clears mCurMusic, so the new track is assigned after it. Without a local file the
         * track stays current while Mp3DownTask downloads it, and ServiceBR plays it when the
         * matching completion broadcast arrives.
         */
        public void playMusic(Mp3File mp3) {
            stop();
            mCurMusic = mp3;

            File file = new File(Mp3File.getPath(mp3));
            if (file.exists()) {
                play(mp3);
            } else {
                mDownTask.loadFileFirst(mp3); // 走下载流程
            }
        }

        public void pause() {
            pausePlay();
        }

        public void resume() {
            resumePlay();
        }

        /**
         * Errors, such as seeking with no prepared source, are printed and ignored.
         */
        public void seek(final int msec) {
            try {
                mPlayer.seekTo(msec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public AdapterArticle getAdapter() {
            return mAdapterArticle;
        }

        /**
         * Reports whether an article-list request is in flight, not an audio download.
         */
        public boolean isDowning() {
            return mTaskBase != null;
        }

        public void getData() {
            getList();
        }

        public void getMoreData() {
            getMore();
        }
        public void onRefresh() {
            refresh();
        }
        /**
         * Both getters return 0 instead of throwing when the player is in a state that rejects the
         * call.
         */
        public int getDuration(){
            try {
                return mPlayer.getDuration();
            } catch (Exception e){
                return 0;
            }
        }
        public int getCurrentPosition(){
            try {
                return mPlayer.getCurrentPosition();
            }catch (Exception e){
                return 0;
            }
        }
    }

    /**
     * 在Service的onCreate方法中初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The service handles its own messages: the progress tick and EVENT_PLAY.
        mHandler = new Handler(this); // 自己做对象
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(mCompletionListener);

        // 初始化系统通知管理器
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // 注册广播接收
        mServiceBR = new ServiceBR();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(500); // 设置优先级
        intentFilter.addAction("com.valvaren.MUSIC_DOWNING");
        intentFilter.addAction("com.valvaren.MUSIC_PAUSE");
        intentFilter.addAction("com.valvaren.MUSIC_RESUME");
        intentFilter.addAction("com.valvaren.MUSIC_NEXT_SER");
        // From Android 13 the receiver must declare its export state. The notification's
        // PendingIntent broadcasts are sent as this app, so they still arrive at a non-exported
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mServiceBR, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mServiceBR, intentFilter);
        }

        // 获取下载任务管理者
        mAdapterArticle = new AdapterArticle(this);
        mDownTask = Mp3DownTask.getInstance();
        // Starts the 250 ms progress loop, which keeps reposting itself until onDestroy clears the
        // handler.
        checkTimer();

        mDataBase = new DataBase(this);
        mArticles = mDataBase.readArticles();
        // When more than 500 records are read, the read date of the entry at index 490 is passed
        // to delArticle. The in-memory list keeps all the records that were read.
        if (mArticles.size() > 500) {
            mDataBase.delArticle(mArticles.get(500 - 10).mReadDate);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing every message ends the checkTimer loop and drops any pending EVENT_PLAY.
        mHandler.removeCallbacksAndMessages(null);
        if (mTaskBase != null) {
            mTaskBase.stop();
            mTaskBase = null;
        }
        unregisterReceiver(mServiceBR); // 反注册广播
        // stop calls setNotification, which posts notification 100 again, so the cancel must come
        // after it. The player must also stay alive until stop has run.
        stop(); // 停止音乐播放
        if (mRemoteViews != null) {
            mManager.cancel(100);
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 绑定Service就走绑定器即可
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static final int EVENT_CHECK_TIMER = 2009;
    private static final int EVENT_PLAY = 2002;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EVENT_CHECK_TIMER:
                checkTimer();
                break;

            // Follows the same path as PlayBinder.playMusic, with the Mp3File carried in msg.obj.
            case EVENT_PLAY:
                stop();
                Mp3File mp3 = (Mp3File) msg.obj;
                mCurMusic = mp3;

                File file = new File(Mp3File.getPath(mp3));
                if (file.exists()) {
                    play(mp3);
                } else {
                    mDownTask.loadFileFirst(mp3); // 走下载流程
                }
                break;
        }
        return true;
    }

    // 获取文章列表
    public void getList() {
        mAdapterArticle.mDomainID = 100000000L;
        mAdapterArticle.mShowIndex = false;
        // Without this return, an empty list would fall into the next branch, which stops any
        // running request and rereads the cache file.
        if (mAdapterArticle.mArticles != null
                && mAdapterArticle.mArticles.size() == 0 && !mAdapterArticle.mArticles.mIsLocal) {
            return; // 直接返回
        }

        // On first show, the cached list file is displayed at once if it exists and is marked
        // local, so the network response replaces it rather than appending to it.
        if (mAdapterArticle.mArticles == null || mAdapterArticle.mArticles.size() == 0) { // 有可能是第一次启动，文件有数据
            if (mTaskBase != null) {
                mTaskBase.stop();
                mTaskBase = null;
            }
            mAdapterArticle.mArticles = (MyList) Util.readObjectFile(Util.PATH_ARTICLES + "_listen");
            if (mAdapterArticle.mArticles == null) {
                updateState(PlayCallback.ACT_SHOW_LOADING, 0, 0);
                mAdapterArticle.mArticles = new MyList<>();
            } else {
                mAdapterArticle.mArticles.mIsLocal = true;
                mAdapterArticle.mArticles.mPageSize = 10;
                updateState(PlayCallback.ACT_LOADING_OVER, 0, 0);
            }
            mAdapterArticle.notifyDataSetChanged();
            if (Util.canRequset()) {
                // The request offset comes from the list just set; onFinish clears a local list
                // before adding the response.
                mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, mAdapterArticle.mArticles.getOffset(true));
                mTaskBase = new TaskBase(this, mParserArticles, mArtsListener);
                mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            // When the list is already in memory it is redisplayed, and if it still comes from the
            // cache, the first page is requested to replace it.
            mAdapterArticle.notifyDataSetChanged();
            updateState(PlayCallback.ACT_LOADING_OVER, 0, 0);
            if (mAdapterArticle.mArticles.mIsLocal && Util.canRequset()) {
                mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, 0);
                mTaskBase = new TaskBase(this, mParserArticles, mArtsListener);
                mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void getMore() {
        // Paging stops once the size reaches mTotal. After three empty pages, onFinish lowers
        // mTotal to the current size so that this check ends paging.
        if (mAdapterArticle.mArticles.size() >= mAdapterArticle.mArticles.mTotal) {
            return;
        }

        updateState(PlayCallback.ACT_SHOW_LOADING, 0, 0);
        mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, mAdapterArticle.mArticles.getOffset(true));
        mTaskBase = new TaskBase(this, mParserArticles, mArtsListener);
        mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void refresh() {
        // Offset 0 makes onFinish clear the list before adding the response, so the first page
        // replaces everything.
        mParserArticles.setInfo(mAdapterArticle.mArticles.mPageSize, 0);
        mTaskBase = new TaskBase(this, mParserArticles, mArtsListener);
        mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private TaskBase.OnTaskFinishListener mArtsListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            // Cleared first so that isDowning turns false whatever the outcome.
            mTaskBase = null;
            com.valvaren.leader.parser.ParserArticleListens arts = (ParserArticleListens) parser;
            // Errors and cancellations only end the loading indicator; the list is left unchanged.
            if (result != 0 || isStop) {
                updateState(PlayCallback.ACT_LOADING_OVER, 0, 0);
                return;
            }

            // A response to a cached list or to offset 0 starts the list afresh and stamps the
            // refresh time announced through ACT_SET_TIME.
            if (mAdapterArticle.mArticles.mIsLocal || arts.mOffset == 0) {
                mAdapterArticle.mArticles.mIsLocal = false;
                mAdapterArticle.mArticles.mReserve = 0;
                mAdapterArticle.mArticles.clear();
                mAdapterArticle.mArticles.mRefreshTime = System.currentTimeMillis();
                updateState(PlayCallback.ACT_SET_TIME, 0, 0);
            }
            mAdapterArticle.mArticles.mTotal = arts.mTotal;
            // mReserve adds each page size the parser reports and is reset to 0 whenever the list
            // starts afresh.
            mAdapterArticle.mArticles.mReserve += arts.mSize;
            // 标记已读，并去掉列表中已有的文章
            for (Iterator<Article> iterator = arts.mArts.iterator(); iterator.hasNext();) {
                Article article = iterator.next();
                if (hasRead(article.mId)) {
                    article.mHasRead = true;
                }
                for (int i = 0; i < mAdapterArticle.mArticles.size(); i++) {
                    if (article.mId == mAdapterArticle.mArticles.get(i).mId) { // 已在列表中
                        iterator.remove();
                        break;
                    }
                }
            }
            mAdapterArticle.mArticles.addAll(arts.mArts);
            mAdapterArticle.notifyDataSetChanged();
            // A page left empty while still short of the total counts as a miss; guests don't
            // count. After three misses in a row, mTotal becomes the current size: e.g. 40 listed
            // of a total of 45 becomes a total of 40, and getMore stops.
            if (arts.mArts.size() == 0 && !Util.mIsGuest && mAdapterArticle.mArticles.mTotal != mAdapterArticle.mArticles.size()) {
                mGetDataErrorCount ++;
                if (mGetDataErrorCount >= 3) { // 最多取3次
                    mAdapterArticle.mArticles.mTotal = mAdapterArticle.mArticles.size();
                }
            } else {
                mGetDataErrorCount = 0;
            }
            // time 1 tells callbacks the page loaded; the failure path sends 0.
            updateState(PlayCallback.ACT_LOADING_OVER, 1, 0);
            // Only offset-0 responses are written, and the list was cleared for them, so the cache
            // file holds just the first page.
            if (arts.mOffset == 0) {
                Util.saveFile(mAdapterArticle.mArticles, Util.PATH_ARTICLES + "_listen");
            }
        }
    };

    // 完成播放
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer player) {
            // The same reset as stop, but the player isn't stopped or reset here.
            mIsPlaying = false;
            Mp3File finished = mCurMusic;
            mCurMusic = null;
            AdapterArticle.mCurListenId = -1;
            mAdapterArticle.notifyDataSetChanged();
            setNotification(null);
            // With no bound UI, mCurMusic is restored so that next can find the list position. If
            // next started nothing, mCurMusic still equals finished and is cleared. With callbacks
            // registered, the UI receives ACT_OVER and decides what plays next.
            if (mCallbacks.size() == 0) {
                mCurMusic = finished;
                next();
                if (mCurMusic == finished) {
                    mCurMusic = null;
                }
            } else {
                updateState(PlayCallback.ACT_OVER, 0, 0);
            }
        }
    };

    // 播放音乐
    private void play(Mp3File mp3) {
        // stop resets the player to idle, which setDataSource requires, and clears the previous
        // track's state.
        stop();
        try {
            // Builds the same path as Mp3File.getPath. prepare is synchronous, and any failure
            // skips the rest of the block, leaving mCurMusic null.
            mPlayer.setDataSource(Util.PATH_READ_MUSIC + "/" + mp3.mName);
            mPlayer.prepare(); // 预播放
            mPlayer.start(); // 开始播放
            mIsPlaying = true;
            mIsPause = false;
            mCurMusic = mp3;

            setNotification(mp3.mDesc); // 设置通知
            // The article is recorded as listened in the database and in mArticles, so hasRead
            // marks it in later list loads.
            mDataBase.addArticle(mp3.mArtId);
            mArticles.add(new ArticleSave(mp3.mArtId));
            AdapterArticle.mCurListenId = mp3.mArtId;
            mAdapterArticle.notifyDataSetChanged();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext()).edit();
            editor.putString("listen_article", mp3.mDesc);
            editor.apply();
            // The article id is passed in the time slot, narrowed to int.
            updateState(PlayCallback.ACT_PLAY, (int)mp3.mArtId, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The paused flag, the notification and callbacks are updated even if MediaPlayer.pause
     * throws.
     */
    private void pausePlay() {
        try {
            mPlayer.pause();
        } catch (Exception e) {}
        mIsPause = true;
        setNotification(null);
        updateState(PlayCallback.ACT_PAUSE, 0, 0);
    }

    /**
     * If start throws, stop clears all playback state instead.
     */
    private void resumePlay() {
        try {
            mPlayer.start();
            mIsPause = false;
            setNotification(null);
            updateState(PlayCallback.ACT_RESUME, 0, 0);
        } catch (Exception e) {
            stop();
        }
    }

    /**
     * State, list highlight and notification are updated before the player is touched, so they
     * change even when the player is null.
     */
    private void stop() {
        mIsPlaying = false;
        mCurMusic = null;
        AdapterArticle.mCurListenId = -1;
        mAdapterArticle.notifyDataSetChanged();
        setNotification(null);
        if (mPlayer == null) {
            return;
        }
        // MediaPlayer.stop throws in states such as idle, and ACT_STOP is sent only when it
        // succeeds. reset is still attempted so the player returns to idle.
        try {
            mPlayer.stop();
            updateState(PlayCallback.ACT_STOP, 0, 0);
        } catch (Exception e) {}
        try {
            mPlayer.reset();
        } catch (Exception e) {}
    }

    /**
     * Plays the item after the current one. For example, current index 3 of 5 plays index 4, and
     * since 3 >= 5 - 2 it also requests more. A current track not in the list gives -1 and plays
     * index 0. At the last index, or on an empty list, nothing happens.
     */
    private void next() {
        int curIndex = getCurIndex();
        if (curIndex >= mAdapterArticle.mArticles.size() - 1) {
            return;
        }
        // List items must be ArticleStore; mExtra is used as the download URL and mTitle as the
        // notification text.
        ArticleStore articleStore = (ArticleStore) mAdapterArticle.mArticles.get(curIndex + 1);
        mBinder.playMusic(new Mp3File(articleStore.mId, articleStore.mExtra, articleStore.mTitle));
        if (curIndex >= mAdapterArticle.mArticles.size() - 2) {
            getMore();
        }
    }

    /**
     * Returns -1 when there is no current track or its article id isn't in the list.
     */
    private int getCurIndex() {
        if (mCurMusic == null || mAdapterArticle == null) {
            return -1;
        }
        for (int i = 0; i < mAdapterArticle.mArticles.size(); i++) {
            if (mCurMusic.mArtId == mAdapterArticle.mArticles.get(i).mId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Callbacks run synchronously in registration order; with none registered, every state change
     * is dropped.
     */
    private void updateState(int state, int time, int totalTime) {
        for (PlayCallback callback : mCallbacks) {
            callback.updateState(state, time, totalTime);
        }
    }

    /**
     * 通过EVENT_CHECK_TIMER事件每250ms重复触发，播放中时回调当前进度
     */
    private void checkTimer() {
        // Removing first keeps a single pending tick even if checkTimer runs while one is queued.
        // Progress is sent only while the player is actually playing.
        mHandler.removeMessages(EVENT_CHECK_TIMER); // 先清除
        mHandler.sendEmptyMessageDelayed(EVENT_CHECK_TIMER, 250); // 再次触发
        if (mPlayer != null && mPlayer.isPlaying()) {
            updateState(PlayCallback.ACT_PROGRESS, mPlayer.getCurrentPosition(), mPlayer.getDuration());
        }
    }

    /**
     * 广播接收者BR，处理下载完成和通知栏按钮的广播
     */
    private class ServiceBR extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.valvaren.MUSIC_DOWNING")) { // 下载状态的广播
                Mp3File mp3 = (Mp3File) intent.getSerializableExtra("mp3");
                // Only the currently requested track plays, and only when its mDownSize is -200.
                // Broadcasts for other files, or arriving after stop cleared mCurMusic, are
                // ignored.
                if (mCurMusic != null && mp3.mArtId == mCurMusic.mArtId) {
                    if (mp3.mDownSize == -200) { // 下载完成
                        play(mp3);
                    }
                }
            } else if(action.equals("com.valvaren.MUSIC_PAUSE")) { // notification暂停按钮的处理
                pausePlay();
            } else if(action.equals("com.valvaren.MUSIC_RESUME")) { // notification开始按钮的处理
                resumePlay();
            } else if(action.equals("com.valvaren.MUSIC_NEXT_SER")) { // notification下一首的处理
                // Without bound callbacks the service advances itself; otherwise the action is
                // rebroadcast as MUSIC_NEXT for the UI to handle.
                if (mCallbacks.size() == 0) {
                    next();
                } else {
                    Intent intentTmp = new Intent("com.valvaren.MUSIC_NEXT");
                    sendBroadcast(intentTmp);
                }
            }
        }
    }

    /**
     * 自己做一个系统的通知显示栏，点击了之后则跳转到播放的Activity
     */
    private void setNotification(String desc) {
        // A new RemoteViews is built on each call, so a null desc leaves the title view unset
        // rather than keeping the previous title.
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.notify_music);
        // 设置标题
        if (desc != null) {
            mRemoteViews.setTextViewText(R.id.notify_music_title, desc);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists doesn't duplicate it, so repeating this on
            // every call adds nothing.
            mManager.createNotificationChannel(new NotificationChannel("play_music", "Music", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder blder = new NotificationCompat.Builder(this, "play_music");

        // RemoteView绑定点击触发部分（跳转到播放界面和暂停/播放按钮处理）
        Intent intent1 = new Intent(this, ListenActivity.class);
        // Each PendingIntent has its own request code and action, so the open, pause, resume and
        // next targets don't overwrite one another.
        PendingIntent pe = PendingIntent.getActivity(this, 5, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.notify_music, pe);
        // Shows pause while actually playing, and resume otherwise, including after stop.
        if (mIsPlaying && !mIsPause) { // 显示暂停按钮
            mRemoteViews.setViewVisibility(R.id.notify_music_pause, View.VISIBLE);
            mRemoteViews.setViewVisibility(R.id.notify_music_resume, View.GONE);
            Intent intent2 = new Intent();
            intent2.setAction("com.valvaren.MUSIC_PAUSE");
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 2, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mRemoteViews.setOnClickPendingIntent(R.id.notify_music_pause, pendingIntent2);
        } else { // 显示开始按钮
            mRemoteViews.setViewVisibility(R.id.notify_music_pause, View.GONE);
            mRemoteViews.setViewVisibility(R.id.notify_music_resume, View.VISIBLE);
            Intent intent2 = new Intent();
            intent2.setAction("com.valvaren.MUSIC_RESUME");
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, 6, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mRemoteViews.setOnClickPendingIntent(R.id.notify_music_resume, pendingIntent2);
        }
        Intent intent3 = new Intent();
        intent3.setAction("com.valvaren.MUSIC_NEXT_SER");
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(this, 3, intent3, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.notify_music_next, pendingIntent3);
        blder.setSmallIcon(R.drawable.icon_notify);

        Notification notification = blder.build();
        notification.contentView = mRemoteViews;
        // The custom view and ongoing flag are set directly on the built Notification. Posting id
        // 100 again updates the existing notification, and onDestroy cancels that id.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.icon_notify;
        startForeground(100, notification);
    }

    /**
     * A linear scan over the listened records, run once for each fetched article in onFinish.
     */
    public boolean hasRead(long id) {
        for (ArticleSave article : mArticles) {
            if (article.mId == id) {
                return true;
            }
        }
        return false;
    }
}
