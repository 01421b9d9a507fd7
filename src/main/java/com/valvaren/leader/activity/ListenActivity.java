/*
 * Plays a list of audio articles through a bound PlayService. It binds the service, shows the
 * service's own adapter in its ListView, and drives play, pause, seek, previous and next through
 * the PlayBinder. Playback state comes back in two ways: as PlayCallback updateState codes, and as
 * broadcasts. The download-progress broadcast is routed through the Handler as message 2010 to
 * draw the buffered part of the seek bar. mArticle holds the current article. An intent article
 * waits in mFirstArticle until the binder exists, and the "first" flag waits in mPlayFirst until
 * non-local items have loaded.
 */
package com.valvaren.leader.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valvaren.leader.adapter.AdapterArticle;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.ArticleStore;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Mp3DownTask;
import com.valvaren.leader.utils.Mp3File;
import com.valvaren.leader.utils.PlayService;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.views.ZBaseTitle;
import com.valvaren.leader.views.ZRefreshLayout;

public class ListenActivity extends BaseActivity
        implements Handler.Callback{
    /**
     * Public static flag that is true while the list is not idle and false once scrolling stops;
     * nothing in this class reads it.
     */
    public static boolean mIsListScroll;

    private ZBaseTitle mTitle;
    private TextView mArtTitle;
    private Button mBtnLast;
    private Button mBtnPlay;
    private Button mBtnNext;
    private TextView mTime1;
    private TextView mTime2;
    private SeekBar mSeekBar;
    private ZRefreshLayout mRefreshLayout;
    private ListView mListView;

    private AdapterArticle mAdapterArticle;

    private PlayService.PlayBinder mBinder;

    /**
     * Currently selected article. getCurIndex, last, next and play all work from it, and it is
     * null until one is chosen or restored.
     */
    private ArticleStore mArticle;
    /**
     * Article passed in the intent, kept until onServiceConnected can play it, then cleared so it
     * plays only once.
     */
    private ArticleStore mFirstArticle;

    private ServiceBR mServiceBR;

    /**
     * Pending request to auto-play the first list entry once data arrives. Picking an item or
     * pulling to refresh cancels it.
     */
    private boolean mPlayFirst;
    /**
     * True while the user drags the seek bar, so ACT_PROGRESS updates do not move the thumb under
     * the finger.
     */
    private boolean mIsSeek;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.act_listen_last:
                    last();
                    break;
                case R.id.act_listen_next:
                    next();
                    break;
                case R.id.act_listen_play:
                    // Before the service connects there is no binder, so the play button does
                    // nothing.
                    if(mBinder == null){
                        break;
                    }
                    // With no current article, start the first loaded item. If the list is still
                    // empty, defer through mPlayFirst, which checkPlayFirst honours after loading
                    // ends.
                    if(mArticle == null && mAdapterArticle != null){
                        if(mAdapterArticle.mArticles.size() > 0){
                            mArticle = (ArticleStore) mAdapterArticle.mArticles.get(0);
                            play();
                        }else{
                            mPlayFirst = true;
                        }
                        break;
                    }
                    if(mBinder.isTruePlaying()){
                        mBinder.pause();
                    }else{
                        mBinder.resume();
                    }
                    break;
                case R.id.base_title_btn_left:
                    ListenActivity.this.finish();
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(fromUser){
                // Only user drags rewrite the elapsed label. The value is read as milliseconds by
                // getTime.
                mTime1.setText(getTime(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mIsSeek = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mIsSeek = false;
            if(mBinder == null){
                return;
            }
            // The seek position is in whatever unit the max was last set to; after setTime that is
            // the duration.
            mBinder.seek(seekBar.getProgress());
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mPlayFirst = false;
            mArticle = (ArticleStore) mAdapterArticle.mArticles.get(position);
            play();
        }
    };

    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if(scrollState == SCROLL_STATE_IDLE){
                mIsListScroll = false;
                // Once scrolling stops, the adapter is refreshed 200 ms later.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapterArticle.notifyDataSetChanged();
                    }
                }, 200);
            }else{
                mIsListScroll = true;
            }

            // No paging is started while the binder reports a download in progress.
            if(mBinder != null && mBinder.isDowning()){
                return;
            }

            if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                return;
            }

            // Reaching the last row loads the next page, unless the refresh layout is already
            // loading.
            if(mListView.getLastVisiblePosition() >= mListView.getCount() - 1) {
                if(mRefreshLayout.mIsLoading()){
                    return;
                }
                getMore();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            mPlayFirst = false;
            if(mBinder != null){
                mBinder.onRefresh();
            }
        }
    };

    private ServiceConnection mConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is registered before getData, so updates triggered by that request can
            // reach updateState.
            mBinder = (PlayService.PlayBinder)service;
            mBinder.addCallback(mPlayCallback);
            mBinder.getData();

            // Replaces the placeholder adapter from onCreate with the service's adapter, so this
            // list and the service share one article list.
            mAdapterArticle = mBinder.getAdapter();
            mListView.setAdapter(mAdapterArticle);

            mRefreshLayout.show(false, mAdapterArticle.mArticles);

            // The intent article is played here because play() in show() returned early without a
            // binder.
            if(mFirstArticle != null){
                mArticle = mFirstArticle;
                mFirstArticle = null;
                play();
            }else{
                checkPlayFirst();

                // If the service already holds a player, restore its article, times and list
                // position; the scroll waits 200 ms after the adapter is set.
                Mp3File player = mBinder.getPlayer();
                if(player != null){
                    mArticle = (ArticleStore) findArticle(player.mArtId);
                    setTime(mBinder.getCurrentPosition(), mBinder.getDuration());
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.smoothScrollToPosition(getCurIndex());
                        }
                    }, 200);
                }

                checkPlaying();

                if(mBinder.isPlaying()){
                    if(player != null){
                        mArtTitle.setText(player.mDesc);
                    }
                }
            }
        }
    };

    private PlayService.PlayCallback mPlayCallback = new PlayService.PlayCallback() {
        @Override
        public void updateState(int what, int arg1, int arg2) {
            switch (what){
                case ACT_PLAY:{
                    // arg1 is the playing article's id. Re-resolve mArticle when it differs, and
                    // stop if that id is not in the list.
                    if(mArticle == null || mArticle.mId != arg1) {
                        mArticle = (ArticleStore) findArticle(arg1);
                        if(mArticle == null){
                            break;
                        }
                        mArtTitle.setText(mArticle.mTitle);
                    }

                    mArtTitle.setText(mArticle.mTitle);
                    mSeekBar.setSecondaryProgress(mSeekBar.getMax());
                    checkPlaying();


                    // Prefetch the following article's file, but only when a next item exists.
                    int index = getCurIndex();
                    if(index < mAdapterArticle.mArticles.size() - 1){
                        downNext(index);
                    }

                    mArticle.mHasRead = true;
                    mAdapterArticle.notifyDataSetChanged();

                    mListView.smoothScrollToPosition(index);

                    break;
                }
                case ACT_PROGRESS:{
                    // Progress reports are ignored during a drag; returning here also leaves the
                    // play button state untouched.
                    if(mIsSeek){
                        return;
                    }
                    mBtnPlay.setEnabled(true);
                    setTime(arg1, arg2);
                    break;
                }
                case ACT_OVER:{
                    checkPlaying();
                    // When a track ends, advance to the next one. next() does nothing on the last
                    // item, so playback then stops.
                    next();
                    break;
                }
                case ACT_STOP:{
                    checkPlaying();
                    mTime1.setText("00:00");
                    mTime2.setText("-00:00");
                    mSeekBar.setProgress(0);
                    break;
                }
                case ACT_PAUSE:
                case ACT_RESUME:{
                    checkPlaying();
                    break;
                }
                case ACT_SHOW_LOADING:{
                    mRefreshLayout.show(true, mAdapterArticle.mArticles);
                    break;
                }
                case ACT_LOADING_OVER:{
                    mRefreshLayout.show(false, mAdapterArticle.mArticles);
                    // When arg1 is 1, retry the deferred first-item autoplay and refresh the
                    // buttons.
                    if(arg1 == 1){
                        checkPlayFirst();
                        checkPlaying();
                    }
                    break;
                }
                case ACT_SET_TIME:{
                    mRefreshLayout.setRefreshTime(mAdapterArticle.mArticles.mRefreshTime);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_listen);

        mTitle = (ZBaseTitle) findViewById(R.id.act_listen_title);
        mArtTitle = (TextView) findViewById(R.id.act_listen_article_title);
        mBtnLast = (Button) findViewById(R.id.act_listen_last);
        mBtnPlay = (Button) findViewById(R.id.act_listen_play);
        mBtnNext = (Button) findViewById(R.id.act_listen_next);
        mTime1 = (TextView) findViewById(R.id.act_listen_time_1);
        mTime2 = (TextView) findViewById(R.id.act_listen_time_2);
        mSeekBar = (SeekBar) findViewById(R.id.act_listen_seekbar);
        mRefreshLayout = (ZRefreshLayout) findViewById(R.id.act_listen_list_refresh);
        mListView = mRefreshLayout.getListView();

        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnScrollListener(mScrollListener);

        mTitle.setOnClickListener(mClickListener);
        mArtTitle.setOnClickListener(mClickListener);
        mBtnLast.setOnClickListener(mClickListener);
        mBtnPlay.setOnClickListener(mClickListener);
        mBtnNext.setOnClickListener(mClickListener);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        // Stays disabled until checkPlaying sees real playback.
        mSeekBar.setEnabled(false);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);

        // Placeholder adapter so list lookups have an adapter before the service connects.
        mAdapterArticle = new AdapterArticle(this);

        mHandler = new Handler(this);

        // The intent article is both the current article and the one held for playing after
        // binding.
        mArticle = (ArticleStore) getIntent().getSerializableExtra("article");
        mFirstArticle = mArticle;
        mPlayFirst = getIntent().getBooleanExtra("first", false);

        // Runs before bindService, so its play() call returns early and actual playback starts in
        // onServiceConnected.
        show();

        bindService(new Intent(this, PlayService.class), mConn, BIND_AUTO_CREATE);

        IntentFilter filter = new IntentFilter();
        filter.setPriority(500);
        filter.addAction("com.valvaren.MUSIC_DOWNING");
        filter.addAction("com.valvaren.MUSIC_NEXT");
        mServiceBR = new ServiceBR();
        registerReceiver(mServiceBR, filter);
    }

    @Override
    public void changeSkin() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The callback is removed before unbinding so the service stops calling into this
        // destroyed screen.
        unregisterReceiver(mServiceBR);
        if(mBinder != null) {
            mBinder.removeCallback(mPlayCallback);

            mBinder = null;
        }
        if(mConn != null){
            unbindService(mConn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 5 result: cancel is ignored, result 1 opens login, and any other result marks
        // the user as recharged.
        if(requestCode == 5){
            if(resultCode == RESULT_CANCELED){
                return;
            }
            if(resultCode == 1){
                UserTool.showLogin(this, false);
            }else{
                UserTool.mUser.mHasRecharge = true;
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            // Download progress forwarded by ServiceBR. It is ignored unless it belongs to the
            // current article.
            case 2010:{
                Mp3File mp3 = (Mp3File) msg.obj;
                if(mArticle == null){
                    return true;
                }
                if(mp3.mArtId != mArticle.mId){
                    return true;
                }

                // The play button stays disabled while the file is still downloading.
                mBtnPlay.setEnabled(false);
                mTime2.setText("-" + getTime(mp3.mDuration));

                // While downloading, max is the file size, so the secondary bar is in bytes. For
                // example, 250,000 of 1,000,000 bytes fills a quarter. A download size above the
                // file size shows nothing.
                mSeekBar.setMax(mp3.mFileSize);

                // -200 marks a file that is fully downloaded
                if(mp3.mDownSize == -200){
                    mBtnPlay.setEnabled(true);
                    // When complete, switch the scale to duration so later progress updates line
                    // up.
                    mSeekBar.setMax(mp3.mDuration);
                    mSeekBar.setSecondaryProgress(mp3.mDuration);
                }else if(mp3.mDownSize > mp3.mFileSize) {
                    mSeekBar.setSecondaryProgress(0);
                }else{
                    mSeekBar.setSecondaryProgress(mp3.mDownSize);
                }
                break;
            }
        }
        return true;
    }

    private void show(){
        // Title precedence: saved preference, then the intent article, then the "first_title"
        // extra.
        String title = PreferenceManager.getDefaultSharedPreferences(getApplication()
                .getApplicationContext())
                .getString("listen_article", null);
        if(title != null){
            mArtTitle.setText(title);
        }else{
            if(mFirstArticle != null){
                mArtTitle.setText(mFirstArticle.mTitle);
            }else{
                title = getIntent().getStringExtra("first_title");
                if(title != null){
                    mArtTitle.setText(title);
                }
            }
        }
        if(mFirstArticle != null){
            play();
        }
    }

    private void getMore(){
        if(mBinder != null) {
            mBinder.getMoreData();
        }
    }

    private String getTime(int time){
        // Milliseconds to mm:ss. For example, 125,000 gives 125 s, 2 min, 5 s, "02:05". Minutes do
        // not wrap at an hour, so 3,700,000 gives "61:40".
        int sec = time / 1000;
        int min = sec / 60;
        sec = sec % 60;

        String str = String.format("%02d:%02d", min, sec);

        return str;
    }

    /**
     * Linear search by id over the shared list; returns -1 when there is no current article or it
     * is absent.
     */
    private int getCurIndex(){
        if(mArticle == null || mAdapterArticle == null){
            return -1;
        }
        for(int i = 0; i < mAdapterArticle.mArticles.size(); i++){
            if(mArticle.mId == mAdapterArticle.mArticles.get(i).mId){
                return i;
            }
        }
        return -1;
    }

    private void play(){
        if(mBinder == null) {
            return;
        }

        // Reset the display with a placeholder max of 100 until download or progress updates
        // rescale it.
        mArtTitle.setText(mArticle.mTitle);
        mTime1.setText("00:00");
        mTime2.setText("-00:00");
        mSeekBar.setMax(100);
        mSeekBar.setSecondaryProgress(0);
        mSeekBar.setProgress(0);

        Mp3File mp3 = new Mp3File(mArticle.mId, mArticle.mExtra, mArticle.mTitle);
        mBinder.playMusic(mp3);

        // Playing the last item triggers paging. An empty list also qualifies, because -1 >= -1.
        if(getCurIndex() >= mAdapterArticle.mArticles.size() - 1){
            getMore();
        }
    }

    private void last(){
        int index = getCurIndex();
        // Covers both the first item and an article not in the list.
        if(index <= 0){
            return;
        }

        mArticle = (ArticleStore) mAdapterArticle.mArticles.get(index - 1);
        play();
    }

    private void next(){
        int index = getCurIndex();
        // An article missing from a non-empty list gives -1. That passes this check, so it jumps
        // to item 0; for example, size 3 gives -1 < 2.
        if(index >= mAdapterArticle.mArticles.size() - 1){
            return;
        }

        mArticle = (ArticleStore) mAdapterArticle.mArticles.get(index + 1);
        play();
    }

    private void downNext(int index){
        // Callers guarantee index + 1 is within the list.
        ArticleStore articleStore = (ArticleStore) mAdapterArticle.mArticles.get(index + 1);
        Mp3File mp3 = new Mp3File(articleStore.mId, articleStore.mExtra, articleStore.mTitle);
        Mp3DownTask.getInstance().loadFile(mp3);
    }

    /**
     * Returns the list element itself; callers cast it to ArticleStore.
     */
    private Article findArticle(long id){
        for(int i = 0; i < mAdapterArticle.mArticles.size(); i++){
            if(id == mAdapterArticle.mArticles.get(i).mId){
                return mAdapterArticle.mArticles.get(i);
            }
        }
        return null;
    }

    private void checkPlaying(){
        if(mBinder == null) {
            return;
        }
        boolean isTruePlaying = mBinder.isTruePlaying();
        if(isTruePlaying){
            mBtnPlay.setBackgroundResource(R.drawable.btn_pause);
        }else{
            mBtnPlay.setBackgroundResource(R.drawable.btn_play);
        }

        mSeekBar.setEnabled(isTruePlaying);

        if(mAdapterArticle != null && mAdapterArticle.mArticles != null){
            int index = getCurIndex();
            // The previous button hides only at index 0. The next button hides at the end, and
            // also for -1 when the list is empty.
            if(index == 0){
                mBtnLast.setVisibility(View.INVISIBLE);
            }else{
                mBtnLast.setVisibility(View.VISIBLE);
            }
            if(index >= mAdapterArticle.mArticles.size() - 1){
                mBtnNext.setVisibility(View.INVISIBLE);
            }else{
                mBtnNext.setVisibility(View.VISIBLE);
            }
        }
    }

    private void checkPlayFirst(){
        if(mAdapterArticle == null || mBinder == null){
            return;
        }
        // Autoplay only when nothing is really playing. It waits while the list holds local data,
        // and clears the flag once used.
        if(!mBinder.isTruePlaying() && mPlayFirst){
            if(!mAdapterArticle.mArticles.mIsLocal && mAdapterArticle.mArticles.size() > 0){
                mPlayFirst = false;
                mArticle = (ArticleStore) mAdapterArticle.mArticles.get(0);
                play();
            }
        }
    }

    private void setTime(int curr, int total){
        // The secondary bar is filled completely, marking the file as fully available during
        // playback.
        mSeekBar.setMax(total);
        mSeekBar.setProgress(curr);
        mSeekBar.setSecondaryProgress(total);

        mTime1.setText(getTime(curr));

        // Remaining time is clamped at zero. For example, curr 190,000 with total 185,000 shows
        // "-00:00".
        int time = total - curr;
        if(time < 0){
            time = 0;
        }

        mTime2.setText("-" + getTime(time));
    }

    private class ServiceBR extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Download progress is handed to the Handler as message 2010, and a next broadcast
            // advances the playlist directly.
            if(action.equals("com.valvaren.MUSIC_DOWNING")){
                Mp3File mp3 = (Mp3File) intent.getSerializableExtra("mp3");
                Message msg = new Message();
                msg.what = 2010;
                msg.obj = mp3;
                mHandler.sendMessage(msg);
            }else if(action.equals("com.valvaren.MUSIC_NEXT")){
                next();
            }
        }
    }
}
