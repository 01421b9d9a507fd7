/*
 * Drives one list screen through four states: saved search history, paper categories, one
 * category's articles, and keyword results. changeUI sets mState, switches the header between the
 * search box and a title, and swaps the list adapter. For the two article states it calls
 * refreshList, which starts a TaskBase with ParserPaperSearch or ParserArticles depending on the
 * "isPaper" extra. Results arrive in mArtsListener. A handler message 1006 calls getMore for the
 * next page, and mTaskBase guards that call. Search history is kept in mRecordPath through
 * Util.saveFile.
 */
package com.valvaren.leader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valvaren.leader.adapter.AdapterArticle;
import com.valvaren.leader.adapter.AdapterPaperType;
import com.valvaren.leader.adapter.AdapterSearchRecord;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.obj.PaperType;
import com.valvaren.leader.parser.ParserArticles;
import com.valvaren.leader.parser.ParserArticlesBase;
import com.valvaren.leader.parser.ParserPaperSearch;
import com.valvaren.leader.parser.ParserPaperTypes;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.DownFile;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchActivity extends BaseActivity implements Handler.Callback {

    // 搜索记录状态
    private static final int STATE_RECORDS = 1;
    /**
     * changeUI loads articles when state >= STATE_TYPE_ARTS, so both article states must keep the
     * two highest values.
     */
    private static final int STATE_SEARCH_ARTS = 3;
    private static final int STATE_TYPES = 0;
    // 稿件类别查询状态
    private static final int STATE_TYPE_ARTS = 2;

    private ListView mListView;
    private View mIcon, mLine;
    private TextView mTitle;
    private EditText mInput;
    private Button mBack, mClear;

    private AdapterArticle mAdapterArticle;
    private AdapterPaperType mAdapterPaperType;
    private AdapterSearchRecord mAdapterSearchRecord;
    private ParserArticles mParserArticles;
    private ParserPaperSearch mParserPaperSearch;

    // 界面状态
    private int mState;
    /**
     * Counts successful responses in a row that returned no articles; mArtsListener resets it to 0
     * on any non-empty page.
     */
    private int mGetDataErrorCount;
    /**
     * mKey is the current search keyword and is null while browsing a category. mRecordPath is set
     * in onCreate only when the screen opens as a search, so only that mode reads or writes
     * history.
     */
    private String mKey, mRecordPath;
    /**
     * Read once from the "isPaper" extra; picks ParserPaperSearch over ParserArticles in
     * refreshList and getMore.
     */
    private boolean mIsPaper;
    /**
     * Category being browsed; search() sets it to null so keyword requests pass no category name.
     */
    private PaperType mType;
    private ServiceBR mServiceBR;
    /**
     * Article request in flight, or null when none runs. getMore returns early while it is set;
     * refreshList stops and replaces it.
     */
    private TaskBase mTaskBase;
    private ZRefreshLayout mRefreshLayout;

    /**
     * Shared by the header buttons, the input field and the category cells that AdapterPaperType
     * builds with this listener; each category cell carries its PaperType as the view tag.
     */
    private Button.OnClickListener mClickListener = new Button.OnClickListener(){
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.act_paper_search_back:
                    onBack();
                    break;
                case R.id.act_paper_search_clear:
                    mInput.setText(null);
                    break;
                case R.id.act_paper_search_input:
                    mInput.setCursorVisible(true);
                    break;
                case R.id.item_paper_type_t1:
                case R.id.item_paper_type_t2:
                case R.id.item_paper_type_t3:
                    mType = (PaperType) view.getTag();
                    // Clears any earlier keyword so the request built for the category does not
                    // also send an old search term.
                    mKey = null;
                    changeUI(STATE_TYPE_ARTS);
                    break;
            }
        }
    };

    /**
     * Category rows handle their own taps, so only history and article rows act here.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            if (mState == STATE_TYPES) return;
            if (mState == STATE_RECORDS) {
                // Runs the tapped search again and moves its entry to the front; with history [a,
                // b, c], tapping c (i = 2) gives [c, a, b], which is then saved.
                String key = mAdapterSearchRecord.mRecord.get(i);
                search(key);
                mAdapterSearchRecord.mRecord.remove(i);
                mAdapterSearchRecord.mRecord.add(0, key);
                Util.saveFile(mAdapterSearchRecord.mRecord, mRecordPath);
                return;
            }
            // In both article states, the row index matches the article's position in mArticles.
            Util.read(SearchActivity.this, mAdapterArticle.mArticles.get(i));
        }
    };

    private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            refreshList();
        }
    };

    // 搜索框清空后回到搜索记录
    private TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Acts only in keyword-result state. mKey is cleared before changeUI, whose
            // setText(null) fires this watcher again; by then mState is STATE_RECORDS, so the call
            // does not repeat.
            if (mState == STATE_SEARCH_ARTS && mInput.getText().toString().length() == 0) {
                mKey = null;
                changeUI(STATE_RECORDS);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paper_search);
        // Messages sent to mHandler come back to handleMessage on the thread that ran onCreate.
        mHandler = new Handler(this);
        mBack = findViewById(R.id.act_paper_search_back);
        mClear = findViewById(R.id.act_paper_search_clear);
        mInput = findViewById(R.id.act_paper_search_input);
        mTitle = findViewById(R.id.act_paper_search_title);
        mIcon = findViewById(R.id.act_paper_search_icon);
        mLine = findViewById(R.id.act_paper_search_line);
        mRefreshLayout = findViewById(R.id.act_paper_search_list_refresh);
        mListView = mRefreshLayout.getListView();

        mBack.setOnClickListener(mClickListener);
        mClear.setOnClickListener(mClickListener);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setFastScrollEnabled(true);
        mInput.setOnEditorActionListener(mActionListener);
        mInput.addTextChangedListener(mWatcher);
        mInput.setOnClickListener(mClickListener);

        mAdapterArticle = new AdapterArticle(this);
        mAdapterArticle.mShowIndex = false;
        // The article list starts empty. getMore compares its size with mTotal to decide whether
        // more pages exist.
        mAdapterArticle.mArticles = new MyList<>();
        mAdapterPaperType = new AdapterPaperType(this, mClickListener);
        mAdapterSearchRecord = new AdapterSearchRecord(this);
        mParserPaperSearch = new ParserPaperSearch();
        mParserArticles = new ParserArticles();

        mRefreshLayout.setCanDrag(false);
        mRefreshLayout.mNoDataNote = " ";

        // The default true opens on search history; false opens on the category list.
        boolean isSearch = getIntent().getBooleanExtra("isSearch", true); //是否为搜索入口
        mIsPaper = getIntent().getBooleanExtra("isPaper", false);
        if (isSearch) {
            if (mIsPaper) {
                mRecordPath = Util.PATH_PAPER_SEARCH_RECORD;
            } else {
                mRecordPath = Util.PATH_SEARCH_RECORD;
            }
            // When nothing is read back the result is null, and an empty list replaces it so
            // addRecord and the item handler can change it directly.
            mAdapterSearchRecord.mRecord = (ArrayList<String>) Util.readObjectFile(mRecordPath);
            if (mAdapterSearchRecord.mRecord == null) {
                mAdapterSearchRecord.mRecord = new ArrayList<>();
            }
            changeUI(STATE_RECORDS);
        } else {
            changeUI(STATE_TYPES);
        }

        mServiceBR = new ServiceBR();
        IntentFilter filter = new IntentFilter();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        filter.setPriority(500);
        filter.addAction("com.valvaren.MAIN_IMG");
        registerReceiver(mServiceBR, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mServiceBR);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the back key through onBack, so a category's article list returns to the
        // categories instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean handleMessage(Message message) {// 处理消息
        switch (message.what) {
            // 1007 is posted by ServiceBR and redraws the article rows; 1006 asks for the next
            // page.
            case 1007:
                mAdapterArticle.notifyDataSetChanged();
                break;
            case 1006:
                getMore();
                break;
        }
        return true;
    }

    private void onBack() {
        // Only the category-articles state steps back. Clearing the articles first keeps the old
        // category's rows from showing when another category opens.
        if (mState == STATE_TYPE_ARTS) {
            mAdapterArticle.mArticles.clear();
            mAdapterArticle.notifyDataSetChanged();
            changeUI(STATE_TYPES);
        } else {
            finish();
        }
    }

    private void changeUI(int state) {
        mState = state;
        if (state == STATE_TYPES || state == STATE_TYPE_ARTS) {
            mIcon.setVisibility(View.INVISIBLE);
            mLine.setVisibility(View.INVISIBLE);
            mClear.setVisibility(View.INVISIBLE);
            mInput.setVisibility(View.INVISIBLE);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mIcon.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
            mClear.setVisibility(View.VISIBLE);
            mInput.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_TYPES:
                mTitle.setText("分类");
                mListView.setAdapter(mAdapterPaperType);
                // Categories are fetched only while the list is empty. show2(true, …) covers the
                // wait, and mTypesListener later calls show2(false, …).
                if (mAdapterPaperType.mTypes.size() == 0) {
                    TaskBase task = new TaskBase(this, new ParserPaperTypes(), mTypesListener);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    mRefreshLayout.show2(true, mAdapterPaperType.mTypes);
                } else {
                    mRefreshLayout.show2(false, mAdapterPaperType.mTypes);
                }
                break;
            case STATE_RECORDS:
                // After the box is cleared mKey is null, so the input stays empty in history
                // state.
                mInput.setText(mKey);
                mListView.setAdapter(mAdapterSearchRecord);
                mRefreshLayout.show2(false, mAdapterSearchRecord.mRecord);
                break;
            case STATE_TYPE_ARTS:
                mTitle.setText(mType.mName);
                mListView.setAdapter(mAdapterArticle);
                break;
            case STATE_SEARCH_ARTS:
                mInput.setText(mKey);
                mListView.setAdapter(mAdapterArticle);
                break;
        }

        // Both article states reload from offset 0 through refreshList and show the loading view
        // until mArtsListener answers.
        if (state >= STATE_TYPE_ARTS) {
            refreshList();
            mRefreshLayout.show2(true, null);
        }
    }

    private EditText.OnEditorActionListener mActionListener = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // A hardware Enter key sends both a down and an up event, while an IME action sends a
            // null event. Handling only null or ACTION_UP runs one search per press.
            if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP) {
                String key = mInput.getText().toString().trim();
                if (key.length() == 0) {
                    Util.ShowToast(SearchActivity.this, "请输入搜索内容");
                    return true;
                }
                search(key);
                addRecord(key);
            }
            return true;
        }
    };

    /**
     * Clears the old results and sets mSearchKey on the adapter before changeUI starts the new
     * request, so stale rows never show under the new keyword.
     */
    private void search(String key) {
        mType = null;
        mKey = key;
        mAdapterArticle.mArticles.clear();
        mAdapterArticle.mSearchKey = key;
        mAdapterArticle.notifyDataSetChanged();
        changeUI(STATE_SEARCH_ARTS);
        hideKeyBoard();
        mInput.setCursorVisible(false);
    }

    private void addRecord(String key) {
        // Removes any copy of key and keeps at most nine other entries. Before adding, [k,
        // a1..a12] becomes [a1..a9]; after key goes in front there are ten.
        int count = 0;
        Iterator<String> iterator = mAdapterSearchRecord.mRecord.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().equals(key)) {
                iterator.remove();
                continue;
            }

            count++;
            if (count > 9) {
                iterator.remove();
            }
        }
        mAdapterSearchRecord.mRecord.add(0, key);
        Util.saveFile(mAdapterSearchRecord.mRecord, mRecordPath);
    }

    private void hideKeyBoard() {//隐藏键盘
        // getCurrentFocus can return null, and the catch skips hiding in that case. mInput still
        // loses focus.
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {}

        mInput.clearFocus();
    }

    private void getMore() {
        // Does nothing while a request runs or once every article is loaded; for example, with 20
        // loaded and mTotal 20 it returns.
        if (mTaskBase != null || mAdapterArticle.mArticles.size() >= mAdapterArticle.mArticles.mTotal) return;

        mRefreshLayout.show(true, mAdapterArticle.mArticles);
        if (mIsPaper) {
            // The next page starts at the current list size, so 20 loaded rows request offset 20.
            mParserPaperSearch.setInfo(mAdapterArticle.mArticles.mPageSize, mAdapterArticle.mArticles.size(),
                    mType == null ? null : mType.mName, mKey);
            mTaskBase = new TaskBase(this, mParserPaperSearch, mArtsListener);
            mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            mParserArticles.setInfo(0, 0, mAdapterArticle.mArticles.mPageSize, mAdapterArticle.mArticles.size(), mKey);
            mTaskBase = new TaskBase(this, mParserArticles, mArtsListener);
            mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    private void refreshList() {
        // Stops any running request, whether a refresh or a page load, before starting a fresh one
        // at offset 0.
        if (mTaskBase != null) {
            mTaskBase.stop();
            mTaskBase = null;
        }

        if (mIsPaper) {
            mParserPaperSearch.setInfo(mAdapterArticle.mArticles.mPageSize, 0,
                    mType == null ? null : mType.mName, mKey);
            mTaskBase = new TaskBase(this, mParserPaperSearch, mArtsListener);
            mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            mParserArticles.setInfo(0, 0, mAdapterArticle.mArticles.mPageSize, 0, mKey);
            mTaskBase = new TaskBase(this, mParserArticles, mArtsListener);
            mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Turns each "com.valvaren.MAIN_IMG" broadcast into message 1007, so the article rows redraw
     * through handleMessage.
     */
    private class ServiceBR extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valvaren.MAIN_IMG")) {
                int type = intent.getIntExtra("type", 0);
                long owner = intent.getLongExtra("owner", 0);
                String url = intent.getStringExtra("url");
                DownFile file = new DownFile(type, owner, url);

                Message message = new Message();
                message.what = 1007;
                message.obj = file;
                mHandler.sendMessage(message);
            }
        }
    }

    @Override
    public void changeSkin() {

    }

    private TaskBase.OnTaskFinishListener mTypesListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            // A failed or stopped load keeps the current types. In either case the loading view is
            // cleared only if the category list is still showing.
            if (result == 0 && !isStop) {
                ParserPaperTypes parserPaperTypes = (ParserPaperTypes) parser;
                mAdapterPaperType.mTypes.clear();
                mAdapterPaperType.mTypes.addAll(parserPaperTypes.mTypes);
                mAdapterPaperType.notifyDataSetChanged();
            }
            if (mState == STATE_TYPES) {
                mRefreshLayout.show2(false, mAdapterPaperType.mTypes);
            }
        }
    };

    private TaskBase.OnTaskFinishListener mArtsListener = new TaskBase.OnTaskFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
            // Cleared first so the next getMore can start another page.
            mTaskBase = null;
            if (result == 0 && !isStop) {
                ParserArticlesBase parserArticles = (ParserArticlesBase) parser;
                // A response at offset 0, or a list still holding local data, replaces the rows
                // and stamps a new refresh time. Later pages only append.
                if (mAdapterArticle.mArticles.mIsLocal || parserArticles.mOffset == 0) {
                    mAdapterArticle.mArticles.mIsLocal = false;
                    mAdapterArticle.mArticles.clear();
                    mAdapterArticle.mArticles.mRefreshTime = System.currentTimeMillis();
                    mRefreshLayout.setRefreshTime(mAdapterArticle.mArticles.mRefreshTime);
                }
                mAdapterArticle.mArticles.mTotal = parserArticles.mTotal;
                mAdapterArticle.mArticles.addAll(parserArticles.mArts);
                mAdapterArticle.notifyDataSetChanged();
                // An empty page counts as a miss. On the third miss in a row (count 3 > 2), mTotal
                // is set to the current size, so getMore stops asking for pages.
                if (parserArticles.mArts.size() == 0) {
                    mGetDataErrorCount++;
                    if (mGetDataErrorCount > 2) {
                        mAdapterArticle.mArticles.mTotal = mAdapterArticle.mArticles.size();
                    }
                } else {
                    mGetDataErrorCount = 0;
                }

                mRefreshLayout.show(false, mAdapterArticle.mArticles);
                return;
            }
            // On failure or stop the list is left as it was and only the loading view is cleared.
            mRefreshLayout.show(false, mAdapterArticle.mArticles);
        }
    };
}
