/*
 * Shows one of several club-related lists in a single screen, chosen by the "index" intent extra:
 * club comments (2), club articles (3), two club lists from separate endpoints (4, 5), or a
 * multi-part page built from a KkUp response with a QR dialog and a payment panel (6). A normal
 * load first shows a per-user file cache and then requests fresh data over HTTP with OkHttpUtils
 * and fastjson. A first page replaces the list, a load-more page is appended, and only the first
 * page is saved back to the cache. Pull-down resets currentPage to 0, the list's bottom refresh
 * increments it, and the shared totalCount decides when paging stops. A static Handler runs timed
 * polls, reloads after network changes and handles payment results that arrive through
 * ReceiverNet.
 */
package com.valvaren.leader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.adapter.ClubDetailCommentAdapter;
import com.valvaren.leader.adapter.CommonAdapter;
import com.valvaren.leader.adapter.CommonViewHolder;
import com.valvaren.leader.adapter.MyListMultiAdapter;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.ClubArticle;
import com.valvaren.leader.obj.ClubArticleData;
import com.valvaren.leader.obj.ClubComment;
import com.valvaren.leader.obj.ClubData;
import com.valvaren.leader.obj.ClubDetailComment;
import com.valvaren.leader.obj.ClubList;
import com.valvaren.leader.obj.ClubSummary;
import com.valvaren.leader.obj.KkUp;
import com.valvaren.leader.obj.Order;
import com.valvaren.leader.parser.NParserAddComment;
import com.valvaren.leader.parser.NParserClubAdd;
import com.valvaren.leader.parser.NParserClubArticle;
import com.valvaren.leader.parser.NParserClubSummary;
import com.valvaren.leader.parser.NParserClubUnAdd;
import com.valvaren.leader.parser.NParserJoinClub;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.qrcode.QRCode;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.Http;
import com.valvaren.leader.utils.ParseUtil;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.utils.pay.PayUtil;
import com.valvaren.leader.views.KkUpSuccessDialog;
import com.valvaren.leader.views.MyQrDialog;
import com.valvaren.leader.views.RefreshListView2;
import com.valvaren.leader.views.SimpleRatingBar;
import com.valvaren.leader.views.ZBaseTitle;
import com.valvaren.leader.views.roundImageView.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method below branches on index. Because index is read once in onCreate, each activity
 * instance follows one path for its whole lifetime, and the fields and adapters that belong to
 * other indexes stay untouched.
 */
public class CommonListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The branches handle 2, 3, 4, 5 and 6. With -1, message 1004 skips netGetList, so nothing is
     * ever loaded.
     */
    private int index; // 列表类型，-1 表示未指定

    /**
     * Decides append versus replace in every response handler, and blocks cache saves, because
     * only first pages are written to disk.
     */
    private boolean isLoadMore; // 是否上拉加载
    /**
     * Set only by the pull-down gesture. completeRefresh and overRefreshAndLoad finish
     * SmartRefreshLayout's animation only while it is true, and then clear it.
     */
    private boolean isPull;
    /**
     * Holds the raw deserialized cache object; readLocal casts it to the type that matches index.
     */
    private Object mLocalData; // 本地缓存的数据

    private View mHeadNoNet; // 网络异常头部
    private RefreshListView2 mListView;
    private ZBaseTitle mTitle;
    private SmartRefreshLayout mPtrFrame;

    /**************************** 评论头部 *********************************************************/
    private View mCommentHead;
    private TextView mHeadTotalScore;
    private TextView mHeadClubNo;
    private TextView mHeadGoodRate;
    private SimpleRatingBar mHeadScoreBar;

    // 评论
    private ClubDetailCommentAdapter mCommentAdapter;
    /**
     * Server-reported total for whichever list this screen shows. It is shared by all indexes,
     * compared with the list size to stop paging, and shown in the club count header.
     */
    private int totalCount;
    /**
     * Comes from the intent and is used as the clubId request parameter and in the comment and
     * article cache paths. okNetComments sends nothing when it is null.
     */
    private String mClubId;
    private String mClubImg;
    private String mClubName;
    /**
     * getFloatExtra falls back to 0 when the caller passes no score, so the header then shows 0.0.
     */
    private float mClubTotalScore;
    private String mClubGoodRate;
    private int mClubNo;
    /**
     * Backing list handed to ClubDetailCommentAdapter. It is cleared and refilled in place (see
     * getCommentList) so the adapter keeps reading the same object.
     */
    private LinkedList<ClubComment> comments = new LinkedList<>();
    /**
     * True from the moment a comment is sent until the next comment-list response or error; while
     * it is set, hideKeyboard does not refresh the comment adapter.
     */
    private boolean isAddComment;
    /**
     * Sent as the offset parameter, with count fixed at 10. Pull-down and readLocal reset it to 0,
     * and each bottom refresh adds 1, so after two load-mores it sends offset 2.
     */
    private int currentPage = 0;

    // 动态
    private CommonAdapter<ClubArticle> mArticleAdapter;
    /**
     * Backing list for mArticleAdapter; it is cleared in place so the adapter never needs
     * rebinding.
     */
    private LinkedList<ClubArticle> mArticles = new LinkedList<>();

    // 已加入，未加入的俱乐部
    private CommonAdapter<ClubList> mClubsAdapter;
    private TextView title;
    /**
     * Only ever assigned a new LinkedList in this class, so the null checks on it below always
     * find a list.
     */
    private LinkedList<ClubList> clubs = new LinkedList<>();

    // 升级界面
    private MyListMultiAdapter mAdapter;
    /**
     * Rows for index 6 in this order: the first message, the intro image URL string, then the step
     * items.
     */
    private List<Object> mKkMutiList;
    /**
     * Makes the coupon dialog appear at most once per activity instance, even though the page is
     * rebuilt on every poll.
     */
    private boolean isDisPlayCoupons;
    private MyQrDialog dlg;
    /**
     * Holds the scan endpoint's answer. Once it is true, message 998 stops rescheduling itself.
     */
    private boolean isCloseDialog;
    private KkUp mKkUp;
    private KkUpSuccessDialog mDialog;

    /*************** 支付 **********************/
    private View mBlack;
    private View mPlatLayout;
    private TextView mPayFor;
    private View mItemAli;
    private View mItemWx;
    private View mCheckAli;
    private View mCheckWx;
    private View mBtnPay;
    /**
     * Sent as payWayCode. getOrder treats any value other than "ALIPAY" as the WEIXIN branch.
     */
    private String mPayWay = "ALIPAY";

    /**
     * Written by ReceiverNet from the broadcast's "ok" extra; message 100 reads it and then clears
     * it.
     */
    private boolean mPayOk;

    /*******************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No list request starts here. The first load happens when message 1004 reaches the
        // handler, which ReceiverNet posts on a connectivity broadcast.
        super.onCreate(savedInstanceState);

        // Must be read before headComment and the receiver filter, because both branch on it.
        index = getIntent().getIntExtra("index", -1);
        // Created before the receiver, because ReceiverNet posts its messages to this handler.
        mHandler = new StaticHandler(this);

        mReceiverNet = new ReceiverNet(mHandler);
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only the index 6 screen listens for payment results.
        if (index == 6) {
            filter.addAction("com.valvaren.PAY_RESULT");
        }
        // From Android 13 the flagged overload registers the receiver as not exported, so
        // broadcasts from other apps are not delivered. Older versions only offer the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiverNet, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiverNet, filter);
        }

        // The caller supplies the club details; for index 2, headComment renders them before any
        // request is made.
        mClubId = getIntent().getStringExtra("club_id");
        mClubImg = getIntent().getStringExtra("club_img");
        mClubName = getIntent().getStringExtra("club_name");
        mClubTotalScore = getIntent().getFloatExtra("total_score", 0);
        mClubGoodRate = getIntent().getStringExtra("goodRate");
        mClubNo = getIntent().getIntExtra("clubNo", 0);

        setContentView(R.layout.mylist_activity);

        // Depends on the index and intent fields read above. For indexes other than 2 it does
        // nothing, and mCommentHead stays null.
        headComment();
        // Inflated once; setErrorNet and the response handlers add and remove it as a list header.
        mHeadNoNet = View.inflate(this, R.layout.header_no_net, null);
        mTitle = (ZBaseTitle) findViewById(R.id.act_mylist_title);
        mTitle.setOnClickListener(this);

        mPtrFrame = (SmartRefreshLayout) findViewById(R.id.ptr_mylist);
        initPtr();

        mListView = (RefreshListView2) findViewById(R.id.lv_mylist);
        mListView.setOnItemClickListener(getListener());
        // The bottom refresh of the list is the load-more trigger, while pull-down is handled
        // separately by mPtrFrame in initPtr.
        mListView.setOnRefreshListener(getRefreshListener());

        // Payment panel views come from the same layout and stay hidden until showPayPlat runs.
        mBlack = findViewById(R.id.act_recharge_black);
        mPlatLayout = findViewById(R.id.act_recharge_plat);
        mPayFor = (TextView) findViewById(R.id.act_recharge_payfor);
        mItemAli = findViewById(R.id.act_recharge_item_ali);
        mItemWx = findViewById(R.id.act_recharge_item_wx);
        mCheckAli = findViewById(R.id.act_recharge_check_ali);
        mCheckWx = findViewById(R.id.act_recharge_check_wx);
        mBtnPay = findViewById(R.id.act_recharge_pay);

        mBlack.setOnClickListener(this);
        mItemAli.setOnClickListener(this);
        mItemWx.setOnClickListener(this);

        mBtnPay.setOnClickListener(this);
    }

    /**
     * Load-more listener. It ends the footer without a request when Util.canRequset() refuses,
     * when the current list already holds totalCount items, or always for index 6, which has no
     * paging. Example: with totalCount 23 and 20 articles loaded, currentPage advances and the
     * next page is appended; once 23 are loaded it stops. Indexes outside these branches fall
     * through to a request.
     */
    private RefreshListView2.OnRefreshListener getRefreshListener() {
        return () -> {
            if (!Util.canRequset()) {
                mListView.onRefreshComplete(true);
                return;
            }
            if (index == 2) {
                // comments may contain the empty entry added by setCommentAdapterData, and that
                // entry counts toward this size.
                if (comments.size() >= totalCount) {
                    mListView.onRefreshComplete(true);
                    return;
                }
            } else if (index == 3) {
                if (mArticles.size() >= totalCount) {
                    mListView.onRefreshComplete(true);
                    return;
                }
            } else if (index == 4 || index == 5) {
                if (clubs.size() >= totalCount) {
                    mListView.onRefreshComplete(true);
                    return;
                }
            } else if (index == 6) {
                mListView.onRefreshComplete(true);
                return;
            }

            // The page is advanced before getList, so the request carries the new offset.
            currentPage++;
            isLoadMore = true;
            getList();
        };
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws when the receiver is not registered; that exception is
        // swallowed so destruction always continues.
        try {
            unregisterReceiver(mReceiverNet);
        } catch (Exception e) {
        }
        if (mHandler != null) {
            // Removes any queued 98 or 998 polls so they do not fire after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Builds the score header for index 2 only, from the intent extras. The score is rounded to
     * one decimal with rounding mode 4 (half-up), so 4.26 becomes 4.3, and the same rounded value
     * drives both the text and the rating bar. An empty goodRate shows the good_rate0 string alone
     * instead of the good_rate1 prefix followed by the value.
     */
    private void headComment() {
        if (index == 2) {
            mCommentHead = View.inflate(this, R.layout.club_comment_head_layout, null);
            mHeadTotalScore = (TextView) mCommentHead.findViewById(R.id.club_detail_head_totalScore);
            mHeadScoreBar = (SimpleRatingBar) mCommentHead.findViewById(R.id.club_detail_head_scoreBar);
            setRate(mHeadScoreBar);

            mHeadClubNo = (TextView) mCommentHead.findViewById(R.id.club_detail_head_clubNo);
            mHeadGoodRate = (TextView) mCommentHead.findViewById(R.id.club_detail_head_goodRate);
            BigDecimal b = new BigDecimal(mClubTotalScore);
            float num = b.setScale(1, 4).floatValue();
            mHeadTotalScore.setText(num + "");
            mHeadClubNo.setText(getResources().getString(R.string.club_num) + mClubNo);
            if (TextUtils.isEmpty(mClubGoodRate)) {
                mHeadGoodRate.setText(getResources().getString(R.string.good_rate0));
            } else {
                mHeadGoodRate.setText(getResources().getString(R.string.good_rate1) + mClubGoodRate);

            }
            mHeadScoreBar.setRating(num);
        }
    }

    /**
     * Opens a detail screen for a tapped row; taps on the no-net header are ignored. Index 3
     * builds an Article from the tapped article plus the club image and name, then opens
     * ReadActivity. Index 4 opens ClubDetailActivity with the club id. Index 5 builds an Article
     * from the club's name, image and brief. The position is used directly as an index into the
     * backing list.
     */
    private AdapterView.OnItemClickListener getListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (index == 2) {
                    if (v == mHeadNoNet) {
                        return;
                    }
                } else if (index == 3) {
                    if (v == mHeadNoNet) {
                        return;
                    }
                    Intent intent = new Intent(CommonListActivity.this, ReadActivity.class);
                    Article article = new Article();
                    article.mTitle = mArticles.get(position).title;
                    article.mAuthorIcon = mClubImg;
                    article.mAuthorNick = mClubName;
                    article.mDate = mArticles.get(position).createTime;
                    article.mContent = mArticles.get(position).body;
                    article.mDomainId = 11111;
                    intent.putExtra("data", article);
                    startActivity(intent);
                } else if (index == 4) {
                    if (v == mHeadNoNet) {
                        return;
                    }
                    // Guards against -1 before using position as a list index.
                    if (position != -1) {
                        Intent intent = new Intent(CommonListActivity.this, ClubDetailActivity.class);
                        intent.putExtra("club_id", clubs.get(position).id);
                        startActivity(intent);
                    }
                } else if (index == 5) {
                    if (v == mHeadNoNet) {
                        return;
                    }
                    if (position != -1) {
                        Intent intent = new Intent(CommonListActivity.this, ReadActivity.class);
                        Article article = new Article();
                        article.mTitle = clubs.get(position).name + "";
                        article.mAuthorIcon = clubs.get(position).indexImageUrl;
                        article.mAuthorNick = clubs.get(position).name;
                        article.mContent = clubs.get(position).brief;
                        article.mDate = 1518019200000L;
                        article.mDomainId = 11112;
                        intent.putExtra("data", article);
                        startActivity(intent);
                    }
                }
            }
        };
    }

    @Override
    public void changeSkin() {

    }

    /**************************************************************************************************************/
    /**
     * 获取要显示的界面逻辑
     */
    private void netGetList() {
        // Starts a fresh, non-paging load that reads the cache first and then the network. It runs
        // after a club is joined, after a comment is posted, and on message 1004.
        isLoadMore = false;
        getList();
    }

    private void initPtr() {
        // Pull-down resets to page 0 and goes straight to doNetRequest, skipping the cache read in
        // getList.
        mPtrFrame.setOnRefreshListener(refreshlayout -> {
            isPull = true;
            currentPage = 0;
            doNetRequest();
        });
    }

    /**
     * 从网络或本地获取数据并显示
     */
    private void getList() {
        // Load-more never reads the cache; without network it only closes the footer.
        if (isLoadMore) {
            if (Util.canRequset()) {
                netLoadData();
            } else {
                mListView.onRefreshComplete(true);
            }
        } else {
            // 获取本地缓存,有则显示,没有则网络请求
            if (index == 2) {
                mTitle.setText(getResources().getString(R.string.friend_comment));
                // Cache keys combine a path constant, the club id (for 2 and 3) and the user id,
                // so each user, and each club, has its own file. The title is set on every fresh
                // load.
                mLocalData = Util.readObjectFile(Util.PATH_FRIEND_COMMENT + mClubId + UserTool.mUser.mId);
            } else if (index == 3) {
                mTitle.setText(getResources().getString(R.string.new_dynamic));
                mLocalData = Util.readObjectFile(Util.PATH_NEW_DYNAMIC + mClubId + UserTool.mUser.mId);
            } else if (index == 4) {
                mTitle.setText(getResources().getString(R.string.my_club_list));
                mLocalData = Util.readObjectFile(Util.PATH_CLUB_ADD_LIST + UserTool.mUser.mId);
            } else if (index == 5) {
                mTitle.setText(getResources().getString(R.string.recommend_club_list));
                mLocalData = Util.readObjectFile(Util.PATH_CLUB_UNADD_LIST + UserTool.mUser.mId);
            } else if (index == 6) {
                mTitle.setText(getResources().getString(R.string.kk_up_kk));
                mLocalData = Util.readObjectFile(Util.PATH_KK_UP + UserTool.mUser.mId);
            }
            // With no cache the request goes out directly; otherwise readLocal shows the cached
            // data first and then refreshes it.
            if (mLocalData == null) {
                doNetRequest();
            } else {
                readLocal();
            }
        }
    }

    /**
     * 有本地缓存，则先读取缓存显示，并判断是否网络可用，可用则请求最新数据
     */
    private void readLocal() {
        // 显示本地缓存的数据
        if (index == 2) {
            // Unchecked cast of the cached object. getCommentList clears the shared list in place
            // before the cached entries are added.
            LinkedList<ClubComment> temp = (LinkedList<ClubComment>) mLocalData;
            getCommentList();
            comments.addAll(temp);
        } else if (index == 3) {
            LinkedList<ClubArticle> temp = (LinkedList<ClubArticle>) mLocalData;
            if (mArticles == null) {
                mArticles = new LinkedList<>();
            } else {
                mArticles.clear();
            }
            mArticles.addAll(temp);
        } else if (index == 4 || index == 5) {
            LinkedList<ClubList> temp = (LinkedList<ClubList>) mLocalData;
            if (clubs == null) {
                clubs = new LinkedList<>();
            } else {
                clubs.clear();
            }
            clubs.addAll(temp);
        } else if (index == 6) {
            // If the cached object is not a KkUp, the screen falls back to a network request from
            // page 0.
            try {
                mKkUp = (KkUp) mLocalData;
            } catch (ClassCastException e) {
                currentPage = 0;
                doNetRequest();
            }
        }
        // Runs for every index, including after the index 6 fallback above.
        setListAdapterFromLocalData();
        // 读取完缓存后，有网络则请求最新数据，无网络则结束刷新
        if (Util.mHasNet) {
            currentPage = 0;
            netLoadData();
        } else {
            completeRefresh();
        }
    }

    /**
     * 读取本地时设置数据
     */
    private void setListAdapterFromLocalData() {
        if (clubs != null) {
            // This runs for every index, setting totalCount to the club count, which is zero on
            // the non-club screens, until a response sets the real total.
            totalCount = clubs.size();
        }
        // Called first so the no-net header sits above the comment or title header added next.
        setErrorNet();
        if (index == 2) {
            // Inflated views default to VISIBLE, so this check removes the head before it is added
            // again, leaving a single copy.
            if (mCommentHead.getVisibility() == View.VISIBLE) {
                mListView.removeHeaderView(mCommentHead);
            }
            mListView.addHeaderView(mCommentHead);
            setCommentAdapterData();
        } else if (index == 3) {
            setArticleAdapterData();
        } else if (index == 4) {
            setClubsAddAdapter();
        } else if (index == 5) {
            setClubsUnAddAdapter();
        } else if (index == 6) {
            // Passes false so data that came from the cache is not written back to it.
            setKkUpAdapterData(false);
        }
    }

    /**
     * 执行网络请求，无网络时显示已有数据
     */
    private void doNetRequest() {
        // 判断网络可用否,并请求数据
        if (Util.canRequset()) {
            // Without network on a fresh load, this branch ends the pull and shows what is already
            // held, with the no-net header added by setErrorNet.
            netLoadData();
        } else {
            // 非加载更多时结束刷新并显示已有数据
            if (!isLoadMore) {
                completeRefresh();
                setListAdapterFromLocalData();
            }
        }
    }

    private void netLoadData() {
        // Dispatches on index; 4 and 5 share okNetClubs, which picks the endpoint itself.
        if (index == 2) {
            okNetComments();
        } else if (index == 3) {
            okNetArticles();
        } else if (index == 4) {
            okNetClubs();
        } else if (index == 5) {
            okNetClubs();
        } else if (index == 6) {
            okNetKkUp();
        }
    }

    /**
     * Requests one page of clubs for index 4 or 5. A response updates totalCount; a load-more
     * appends a non-empty page, while any other load clears the list in place and refills it. Only
     * a non-empty first page is cached. The no-net header is dropped because a response arrived,
     * and the adapter for this index is rebound. Both callbacks end only the pull animation, not
     * the footer.
     */
    private void okNetClubs() {
        String url = null;
        if (index == 4) {
            url = "http://203.0.113.1:8001/club/my/add";
        } else if (index == 5) {
            url = "http://203.0.113.1:8001/club/my/unadd";
        }
        // Any other index has no endpoint here, so nothing is sent.
        if (url == null) {
            return;
        }
        OkHttpUtils.get().url(url).addParams("offset", currentPage + "").addParams("count", "10").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        completeRefresh();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        completeRefresh();
                        // The anonymous TypeReference keeps the generic NetResult<ClubData> type
                        // that fastjson needs to build the nested objects.
                        NetResult<ClubData> result = JSON.parseObject(response, new TypeReference<NetResult<ClubData>>() {
                        });
                        if (result != null) {
                            ClubData temp = ParseUtil.getData(result);
                            if (temp != null) {
                                totalCount = temp.totalCount;
                                if (isLoadMore) {
                                    LinkedList<ClubList> data = temp.clubs;
                                    if (data != null && !data.isEmpty()) {
                                        if (clubs == null) {
                                            clubs = new LinkedList<>();
                                        }
                                        clubs.addAll(data);
                                    }
                                } else {
                                    if (clubs != null) {
                                        clubs.clear();
                                    } else {
                                        clubs = new LinkedList<>();
                                    }
                                    clubs.addAll(temp.clubs);
                                }
                                if (mHeadNoNet.getVisibility() == View.VISIBLE) {
                                    mListView.removeHeaderView(mHeadNoNet);
                                }
                                if (index == 4) {
                                    if (clubs != null && !clubs.isEmpty()) {
                                        if (!isLoadMore) {
                                            // Only the first page is written, so the cache always
                                            // holds page 0.
                                            Util.saveFile(clubs, Util.PATH_CLUB_ADD_LIST + UserTool.mUser.mId);
                                        }
                                    }
                                    setClubsAddAdapter();
                                } else if (index == 5) {
                                    if (clubs != null && !clubs.isEmpty()) {
                                        if (!isLoadMore) {
                                            Util.saveFile(clubs, Util.PATH_CLUB_UNADD_LIST + UserTool.mUser.mId);
                                        }
                                    }
                                    setClubsUnAddAdapter();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Finish handler for NParserClubAdd or NParserClubUnAdd tasks, picked by index. Any non-zero
     * what is ignored once the pull animation has ended. It merges pages the same way as
     * okNetClubs, but it rebinds the adapter and writes the cache only when the merged list is
     * non-empty.
     */
    private TaskPostBase.OnTaskPostFinishListener mClubListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int what, boolean isStop, TaskPostBase.ParserPost parser) {
            completeRefresh();
            if (what != 0) {
                return;
            }
            NetResult<ClubData> result = null;
            if (index == 4) {
                result = ((NParserClubAdd) parser).netResult;
            } else if (index == 5) {
                result = ((NParserClubUnAdd) parser).netResult;
            }
            if (result != null) {
                ClubData temp = ParseUtil.getData(result);
                if (temp != null) {
                    totalCount = temp.totalCount;
                    if (isLoadMore) {
                        LinkedList<ClubList> data = temp.clubs;
                        if (data != null && !data.isEmpty()) {
                            if (clubs == null) {
                                clubs = new LinkedList<>();
                            }
                            clubs.addAll(data);
                        }
                    } else {
                        if (clubs != null) {
                            clubs.clear();
                        } else {
                            clubs = new LinkedList<>();
                        }
                        clubs.addAll(temp.clubs);
                    }
                    if (mHeadNoNet.getVisibility() == View.VISIBLE) {
                        mListView.removeHeaderView(mHeadNoNet);
                    }
                    if (index == 4) {
                        if (clubs != null && !clubs.isEmpty()) {
                            setClubsAddAdapter();
                            if (!isLoadMore) {
                                Util.saveFile(clubs, Util.PATH_CLUB_ADD_LIST + UserTool.mUser.mId);
                            }
                        }
                    } else if (index == 5 && clubs != null && !clubs.isEmpty()) {
                        setClubsUnAddAdapter();
                        if (!isLoadMore) {
                            Util.saveFile(clubs, Util.PATH_CLUB_UNADD_LIST + UserTool.mUser.mId);
                        }
                    }
                }
            }
        }
    };

    /**
     * Fetches one article page for mClubId. Both callbacks end the pull and the footer through
     * overRefreshAndLoad, and a non-null payload goes to setArticleAdapter for merging, caching
     * and binding.
     */
    private void okNetArticles() {
        OkHttpUtils.get().url("http://203.0.113.1:8001/club/new/articles").addParams("clubId", mClubId)
                .addParams("offset", currentPage + "").addParams("count", "10").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                overRefreshAndLoad();
            }

            @Override
            public void onResponse(String response, int id) {
                overRefreshAndLoad();
                if (mHeadNoNet.getVisibility() == View.VISIBLE) {
                    mListView.removeHeaderView(mHeadNoNet);
                }
                NetResult<ClubArticleData> result = JSON.parseObject(response, new TypeReference<NetResult<ClubArticleData>>() {
                });
                if (result != null) {
                    ClubArticleData data = result.data;
                    if (data != null) {
                        setArticleAdapter(data);
                    }
                }
            }
        });
    }

    /**
     * Task-based counterpart of okNetArticles for an NParserClubArticle result. A non-zero what
     * ends the indicators and stops there.
     */
    private TaskPostBase.OnTaskPostFinishListener mClubArticleListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int what, boolean isStop, TaskPostBase.ParserPost parser) {
            overRefreshAndLoad();
            if (what != 0) {
                return;
            }
            if (mHeadNoNet.getVisibility() == View.VISIBLE) {
                mListView.removeHeaderView(mHeadNoNet);
            }
            NetResult result = ((NParserClubArticle) parser).netResult;
            if (result != null) {
                ClubArticleData data = (ClubArticleData) result.data;
                if (data != null) {
                    setArticleAdapter(data);
                }
            }
        }
    };

    /**
     * Sends nothing when mClubId is null. On a response the comment head is re-added so it stays a
     * single header above the rows, then the page is merged like the other lists, with the first
     * page cleared through getCommentList. Empty or missing payloads unbind the adapter, leaving
     * only the headers. isAddComment is reset on both success and error.
     */
    private void okNetComments() {
        if (mClubId != null) {
            OkHttpUtils.get().url("http://203.0.113.1:8001/club/comment/list").addParams("clubId", mClubId)
                    .addParams("offset", currentPage + "").addParams("count", "10").build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            overRefreshAndLoad();
                            isAddComment = false;
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            overRefreshAndLoad();
                            if (mHeadNoNet.getVisibility() == View.VISIBLE) {
                                mListView.removeHeaderView(mHeadNoNet);
                            }
                            if (mCommentHead.getVisibility() == View.VISIBLE) {
                                mListView.removeHeaderView(mCommentHead);
                            }
                            mListView.addHeaderView(mCommentHead);
                            NetResult<ClubDetailComment> result = JSON.parseObject(response,
                                    new TypeReference<NetResult<ClubDetailComment>>() {
                                    });
                            if (result != null) {
                                ClubDetailComment temp = ParseUtil.getData(result);
                                if (temp != null) {
                                    totalCount = temp.totalCount;

                                    if (isLoadMore) {
                                        LinkedList<ClubComment> data = temp.comments;
                                        if (data != null && !data.isEmpty()) {
                                            if (comments == null) {
                                                comments = new LinkedList<>();
                                            }
                                            comments.addAll(data);
                                        }
                                    } else {
                                        getCommentList();
                                        // Clearing in place keeps the list object that
                                        // mCommentAdapter was built on.
                                        comments.addAll(temp.comments);
                                    }
                                    if (comments != null && !comments.isEmpty()) {
                                        setCommentAdapterData();
                                        if (!isLoadMore) {
                                            Util.saveFile(comments, Util.PATH_FRIEND_COMMENT + mClubId + UserTool.mUser.mId);
                                        }
                                    } else {
                                        mListView.setAdapter(null);
                                    }
                                } else {
                                    mListView.setAdapter(null);
                                }
                            } else {
                                mListView.setAdapter(null);
                            }
                            isAddComment = false;
                        }
                    });
        }
    }

    /**
     * Fetches the index 6 payload. A non-null result replaces mKkUp and rebuilds the page, writing
     * it to the cache.
     */
    public void okNetKkUp() {
        OkHttpUtils.get().url("http://203.0.113.1:8001/club/my/upgrade").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                completeRefresh();
            }

            @Override
            public void onResponse(String response, int id) {
                completeRefresh();
                NetResult<KkUp> result = JSON.parseObject(response, new TypeReference<NetResult<KkUp>>() {
                });
                if (result != null) {
                    mKkUp = result.data;
                    setKkUpAdapterData(true);
                }
            }
        });
        // Scheduled whatever the response turns out to be. The handler answers message 98 by
        // calling this method again, so the request repeats about every five seconds until
        // onDestroy clears the handler's queue.
        mHandler.sendEmptyMessageDelayed(98, 5000);
    }

    /**
     * Asks the server whether the QR dialog should close. A true answer dismisses it, and message
     * 998 stops rescheduling once isCloseDialog is true. Errors are ignored, so polling just
     * continues.
     */
    private void scan() {
        OkHttpUtils.post().url("http://203.0.113.1:8001/club/team/newscan").build().execute(new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                NetResult<Boolean> result = JSON.parseObject(response, new TypeReference<NetResult<Boolean>>() {
                });
                if (result != null) {
                    isCloseDialog = result.data;
                    if (isCloseDialog && dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    /**
     * Ends only the pull-down animation, and only while a pull is in progress; the load-more
     * footer is left as it is.
     */
    private void completeRefresh() {
        if (isPull) {
            mPtrFrame.finishRefresh();
            isPull = false;
        }
    }

    /**
     * 设置KK升级界面的数据
     *
     * @param updateImage 是否写入本地缓存
     */
    private void setKkUpAdapterData(boolean updateImage) {
        if (mKkUp != null) {
            // The row list is cleared in place and rebuilt from scratch on every call, including
            // every five-second poll.
            initKkMutilist();
            // 设置friend列表
            List<KkUp.UpToKKFriend> fUrl = new ArrayList<>();
            List<KkUp.UpToKKFriend> f = mKkUp.getFriendList();
            if (f != null && !f.isEmpty()) {
                fUrl.addAll(f);
            }
            // An empty UpToKKFriend is always appended after the real friends, so 3 friends give 4
            // entries. MyListMultiAdapter receives this list separately from the rows.
            fUrl.add(new KkUp.UpToKKFriend());
            // 设置message
            List<?> message = mKkUp.getMessageList();
            if (message != null && !message.isEmpty()) {
                // Only the first message becomes a row; any further messages are not shown.
                mKkMutiList.add(message.get(0));
            }
            // 设置ktop
            String ktopImageUrl = mKkUp.getIntroImage();
            if (ktopImageUrl != null) {
                mKkMutiList.add(ktopImageUrl);
            }
            // 设置图文
            List<KkUp.UpToKKSetp> step = mKkUp.getStepList();
            if (step != null) {
                mKkMutiList.addAll(step);
            }
            // A new adapter is built on each call, so the listeners below are attached afresh each
            // time.
            mAdapter = new MyListMultiAdapter(getApplicationContext(), mKkMutiList, fUrl);
            mListView.setAdapter(mAdapter);
            // Shown only when the server asks for it and it has not yet appeared in this activity.
            if (mKkUp.isDisplayCoupons() && !isDisPlayCoupons) {// 领优惠券弹窗
                isDisPlayCoupons = true;
                mDialog = new KkUpSuccessDialog(this);
                // Replaces the window background with an empty ColorDrawable, so only the dialog's
                // own layout shows.
                mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                mDialog.show();
                mDialog.setImgUrl(mKkUp.getSuccessImage(), R.drawable.pic_upgrade);
                // Both the claim button and the close icon dismiss the dialog and request the
                // coupon.
                mDialog.mGetCouponBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mDialog.dismiss();
                        okNetReceiveCoupon();
                    }
                });
                mDialog.closeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                        okNetReceiveCoupon();
                    }
                });
            }
            mAdapter.setScanAddFriendListener(new MyListMultiAdapter.IScanAddFriend() {
                @Override
                public void scan(String name) {
                    // Only the "qr" action opens the dialog; any other name does nothing.
                    if (TextUtils.equals("qr", name)) {
                        // 显示dlg，并开启handler，每隔5秒查询服务端，客户端是否关闭dlg
                        dlg = new MyQrDialog(CommonListActivity.this);
                        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_my_qr, null);
                        ImageView closeBtn = (ImageView) layout.findViewById(R.id.my_qr_close);
                        ImageView dlgImg = (ImageView) layout.findViewById(R.id.my_qr_img);
                        // The QR content is Util.QR_CODE_HEAD followed by "userID=" and the
                        // logged-in user's id.
                        dlgImg.setImageBitmap(QRCode.createQRCode(Util.QR_CODE_HEAD + "userID=" + UserTool.mUser.mId));
                        RoundedImageView dlgHead = (RoundedImageView) layout.findViewById(R.id.my_qr_head);
                        if (!TextUtils.isEmpty(UserTool.mUser.mIcon)) {
                            // The user icon is a relative path, joined to the image host before
                            // loading; without an icon the layout's own image stays.
                            GlideUtils.setRectImage(CommonListActivity.this, "http://203.0.113.2" + UserTool.mUser.mIcon, R.drawable.default_head,
                                    R.drawable.default_head, dlgHead);
                        }
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dlg.dismiss();
                                // Closing the dialog in either way fetches the page again, so it
                                // reflects whatever the scan changed.
                                okNetKkUp();
                            }
                        });
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dlg.dismiss();
                                okNetKkUp();
                            }
                        });
                        dlg.show();
                        dlg.setContentView(layout);
                        // Reset so polling runs for the newly opened dialog, even if a previous
                        // one was told to close.
                        isCloseDialog = false;
                        // Any pending 998 is removed first, so reopening the dialog does not start
                        // a second polling chain.
                        mHandler.removeMessages(998);
                        mHandler.sendEmptyMessageDelayed(998, 5000);
                    }
                }
            });
            mAdapter.setPayListener(new MyListMultiAdapter.IPayListener() {
                @Override
                public void goPay() {
                    hideKeyBoard();
                    // The keyboard is hidden before the payment panel covers the list.
                    showPayPlat();
                }
            });
            // True only for network data, so the cache always holds the last server response.
            if (updateImage) {
                Util.saveFile(mKkUp, Util.PATH_KK_UP + UserTool.mUser.mId);
            }
        }
    }

    private void initKkMutilist() {
        if (mKkMutiList == null) {
            mKkMutiList = new ArrayList<>();
        } else {
            mKkMutiList.clear();
        }
    }

    /**
     * Claims the coupon with a fixed couponsId of "1" and parses the reply with org.json. An error
     * value of 0 leaves the screen through onBackPressed. Any other value, a missing "error" key
     * (a JSONException) or a request failure shows the failure toast.
     */
    private void okNetReceiveCoupon() {
        OkHttpUtils.post().url("http://203.0.113.1:8001/club/coupons/receive").addParams("couponsId", 1 + "").build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Util.ShowToast(getApplicationContext(), "领券失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int error = object.getInt("error");
                            if (error == 0) {
                                onBackPressed();
                            } else {
                                Util.ShowToast(getApplicationContext(), "领券失败");
                            }
                        } catch (JSONException e) {
                            Util.ShowToast(getApplicationContext(), "领券失败");
                        }
                    }
                });
    }

    /**
     * 清空评论列表，为空时新建
     */
    private void getCommentList() {
        // Clears in place rather than replacing, so the adapter holding this list sees the change.
        if (comments == null) {
            comments = new LinkedList<>();
        } else {
            comments.clear();
        }
    }

    /**
     * 如果此刻请求的时候无网络,显示 列表头布局 用来显示网络连接错误
     */
    private void setErrorNet() {
        // Removes an existing no-net header, then adds it back only when Util.canRequset() refuses
        // requests, so offline shows exactly one copy and online shows none.
        if (mListView.getHeaderViewsCount() > 0) {
            if (mHeadNoNet.getVisibility() == View.VISIBLE) {
                mListView.removeHeaderView(mHeadNoNet);
            }
        }
        if (!Util.canRequset()) {
            mListView.addHeaderView(mHeadNoNet);
        }
    }

    /**
     * 下拉或加载更多完成后的刷新列表
     */
    private void overRefreshAndLoad() {
        // Ends whichever indicator the current request used: the footer for load-more, otherwise
        // the pull animation after 200 ms. isPull is cleared at once, before the delayed finish
        // runs.
        if (isLoadMore) {
            mListView.onRefreshComplete(true);
        } else if (isPull) {
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.finishRefresh();
                }
            }, 200);
            isPull = false;
        }
    }

    /**************************************** 评论 ***********************************************************/

    private ClubDetailCommentAdapter.OnCommentSendListener getCommentListener() {
        // The rating is multiplied by 20 before posting, so 4.5 stars send 90.
        // mClubSummaryListener divides by 20 per user to return to the star scale.
        return new ClubDetailCommentAdapter.OnCommentSendListener() {
            @Override
            public void sendComment(String text, float rating) {
                isAddComment = true;
                NParserAddComment p = new NParserAddComment(mClubId, text, rating * 20);
                new TaskPostBase(p, mAddCommentListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        };
    }

    /**
     * A failure shows a toast. On success Util.isAddClubSuccess is set, the comment list is
     * reloaded, and the club summary is requested to refresh the header.
     */
    private TaskPostBase.OnTaskPostFinishListener mAddCommentListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            if (result != 0) {
                Util.ShowToast(getApplicationContext(), getResources().getString(R.string.failed_post_comment));
                return;
            }
            Util.isAddClubSuccess = true;
            netGetList();
            new TaskPostBase(new NParserClubSummary(mClubId), mClubSummaryListener)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    /**
     * Recomputes the header from the club summary. The average is totalScore / (totalUserCount *
     * 20), so 450 from 5 users gives 4.5. If either value is zero, the raw totalScore is used. The
     * result is rounded half-up to one decimal, as in headComment.
     */
    private TaskPostBase.OnTaskPostFinishListener mClubSummaryListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost post) {
            if (result != 0) {
                return;
            }
            NParserClubSummary parser = (NParserClubSummary) post;
            ClubSummary summary = ParseUtil.getData(parser.netResult);
            if (summary != null) {
                float score;
                if (summary.totalScore > 0 && summary.totalUserCount > 0) {
                    score = summary.totalScore / ((float) summary.totalUserCount * 20);
                } else {
                    score = summary.totalScore;
                }
                BigDecimal b = new BigDecimal(score);
                float num = b.setScale(1, 4).floatValue();
                mHeadTotalScore.setText(num + "");
                mHeadClubNo.setText(getResources().getString(R.string.club_num) + summary.clubNo);
                mHeadGoodRate.setText(getResources().getString(R.string.good_rate1) + summary.goodRate);
                mHeadScoreBar.setRating(num);
            }
        }
    };

    /**
     * When no comment belongs to the current user, a first page gets an empty ClubComment at the
     * front; load-more pages skip this so it is not inserted in the middle. The adapter is created
     * once on the shared comments list and only notified afterwards. The send listener is set
     * again on every call.
     */
    private void setCommentAdapterData() {
        if (!isContainsUser(comments)) {
            if (!isLoadMore) {
                comments.addFirst(new ClubComment());
            }
        }
        if (mCommentAdapter != null) {
            mCommentAdapter.notifyDataSetChanged();
        } else {
            mCommentAdapter = new ClubDetailCommentAdapter(this, comments);
            mListView.setAdapter(mCommentAdapter);
        }
        mCommentAdapter.setOnCommentSendListener(getCommentListener());
    }

    /**
     * 是否包含本用户的评论
     */
    private boolean isContainsUser(LinkedList<ClubComment> comments) {
        // A linear scan that returns true on the first entry whose userId matches the logged-in
        // user's id; an empty list returns false.
        for (ClubComment cmt : comments) {
            if (cmt.userId == UserTool.mUser.mId) {
                return true;
            }
        }
        return false;
    }

    //////////////// 处理键盘

    private void hideKeyBoard() {
        // Uses the list's window token. It is called before the payment panel is shown and after a
        // successful payment.
        InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
    }

    /**
     * Shows the overlay and the panel and re-enables the pay button. The amount shown is the same
     * literal that getOrder sends as orderPrice.
     */
    private void showPayPlat() {
        mBlack.setVisibility(View.VISIBLE);
        mPlatLayout.setVisibility(View.VISIBLE);
        mBtnPay.setEnabled(true);
        mPayFor.setText("198");
    }

    ////////////////////////////////////////////////////////////////////////////////////////

    private void setArticleAdapter(ClubArticleData temp) {
        // Merges an article page. A load-more appends only non-empty pages, and a first page
        // clears the list in place and refills it when articles is non-null. The adapter is bound
        // and the cache written only when the list ends up non-empty, and the cache only for first
        // pages.
        totalCount = temp.totalCount;
        if (isLoadMore) {
            LinkedList<ClubArticle> mWorkDynamicArticles = temp.articles;
            if (mWorkDynamicArticles != null && !mWorkDynamicArticles.isEmpty()) {
                if (mArticles == null) {
                    mArticles = new LinkedList<>();
                }
                mArticles.addAll(mWorkDynamicArticles);
            }
        } else {
            if (mArticles != null) {
                mArticles.clear();
            } else {
                mArticles = new LinkedList<>();
            }
            if (temp.articles != null) {
                mArticles.addAll(temp.articles);
            }
        }
        if (mArticles != null && !mArticles.isEmpty()) {
            setArticleAdapterData();
            if (!isLoadMore) {
                Util.saveFile(mArticles, Util.PATH_NEW_DYNAMIC + mClubId + UserTool.mUser.mId);
            }
        }
    }

    private void setArticleAdapterData() {
        // The adapter is created once on mArticles; later calls only notify it.
        if (mArticleAdapter != null) {
            mArticleAdapter.notifyDataSetChanged();
        } else {
            mArticleAdapter = new CommonAdapter<ClubArticle>(this, mArticles, R.layout.club_detail_dynamic_item) {
                @Override
                public void convert(CommonViewHolder helper, ClubArticle item) {
                    int position = helper.getPosition();
                    // Hides the divider under the last row, so with 5 articles the row at position
                    // 4 has none.
                    if (position == mArticles.size() - 1) {
                        helper.setVisible(R.id.club_article_divider, false);
                    } else {
                        helper.setVisible(R.id.club_article_divider, true);
                    }
                    helper.setHeadImg(R.id.club_article_head, "http://203.0.113.2" + mClubImg);
                    helper.setText(R.id.club_article_title, item.title);
                    helper.setText(R.id.club_article_name, mClubName);
                    helper.setText(R.id.club_article_detail, item.brief);
                    helper.setText(R.id.club_article_comment_num, item.id + "");
                }
            };
            mListView.setAdapter(mArticleAdapter);
        }
    }

    /**
     * mClubsAdapter is shared with setClubsAddAdapter. Because index is fixed per activity, only
     * one of the two ever runs, and it decides the row layout. Each row's join button joins the
     * club at that row's position.
     */
    private void setClubsUnAddAdapter() {
        addClubsTitleHead();
        if (mClubsAdapter == null) {
            mClubsAdapter = new CommonAdapter<ClubList>(this, clubs, R.layout.club_unadd_item) {
                @Override
                public void convert(CommonViewHolder helper, ClubList item) {
                    helper.setImage(R.id.club_unadd_head, "http://203.0.113.2" + item.indexImageUrl);
                    helper.setImage(R.id.club_unadd_bg, "http://203.0.113.2" + item.adsImageUrl);
                    helper.setText(R.id.club_unadd_name, item.name);
                    helper.setOnClickListener(R.id.club_unadd_join_btn, new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            joinClub(helper.getPosition());
                        }
                    });
                }
            };
            mListView.setAdapter(mClubsAdapter);
        } else {
            mClubsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Joined-list counterpart of setClubsUnAddAdapter, with a name and newMessage line per row and
     * no join button.
     */
    private void setClubsAddAdapter() {
        addClubsTitleHead();
        if (mClubsAdapter == null) {
            mClubsAdapter = new CommonAdapter<ClubList>(this, clubs, R.layout.club_add_item) {
                @Override
                public void convert(CommonViewHolder helper, ClubList item) {
                    helper.setImage(R.id.club_add_head, "http://203.0.113.2" + item.indexImageUrl);
                    helper.setText(R.id.club_add_name, item.name);
                    helper.setText(R.id.club_add_detail, item.newMessage);
                }
            };
            mListView.setAdapter(mClubsAdapter);
        } else {
            mClubsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The TextView is created once. Its count text comes from totalCount, so 12 gives "共12个".
     * Removing and re-adding it keeps a single copy below any header already added, such as the
     * no-net one.
     */
    private void addClubsTitleHead() {
        if (title == null) {
            title = new TextView(this);
            title.setPadding(40, 40, 40, 40);
            title.setTextColor(Color.parseColor("#bbbbbb"));
        }
        title.setText("共" + totalCount + "个");
        if (title.getVisibility() == View.VISIBLE) {
            mListView.removeHeaderView(title);
        }
        mListView.addHeaderView(title);
    }

    private void joinClub(int position) {
        // position indexes clubs directly; the result arrives in mJoinClubListener.
        NParserJoinClub parser = new NParserJoinClub(clubs.get(position).id);
        new TaskPostBase(parser, mJoinClubListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private TaskPostBase.OnTaskPostFinishListener mJoinClubListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            // A failure shows a toast. Success sets Util.isAddClubSuccess and reloads the list,
            // cache first, so the joined club appears in the new data.
            if (result != 0) {
                Util.ShowToast(getApplicationContext(), getResources().getString(R.string.failed_join));
                return;
            }
            Util.isAddClubSuccess = true;
            netGetList();
        }
    };


    ///////////// 处理软键盘显示

    private void setRate(SimpleRatingBar bar) {
        // Converts 1dp spacing and a 13dp star size into pixels for the rating bar.
        int starSapcing = Util.dip2px(bar.getContext(), 1);
        int starSize = Util.dip2px(bar.getContext(), 13);
        bar.setStarsSeparation(starSapcing);
        bar.setStarSize(starSize);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The check runs only on ACTION_DOWN, and the event always goes on to super, so taps still
        // reach their views.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            View v = getCurrentFocus();

            if (isShouldHideKeyboard(v, ev)) {

                hideKeyboard(v.getWindowToken());

            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only applies while an EditText has focus. It reads the window bounds of the list's second
     * visible child and returns true when the touch falls outside them; the comparisons are
     * strict, so edges count as outside. Example: a child spanning x 0–1080 and y 300–500 with a
     * tap at y 800 gives true.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};

            mListView.getChildAt(1).getLocationInWindow(l);

            int left = l[0],

                    top = l[1],

                    bottom = top + mListView.getChildAt(1).getHeight(),

                    right = left + mListView.getChildAt(1).getWidth();

            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(IBinder token) {
        // HIDE_NOT_ALWAYS asks the input method to hide unless it was shown explicitly. Afterwards
        // the comment rows are refreshed, unless a comment send is still in flight.
        if (token != null) {

            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);

            if (!isAddComment) {
                mCommentAdapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_title_btn_left: // 返回
                onBackPressed();
                break;
            case R.id.act_recharge_item_ali:
                // Swaps the two check backgrounds and records the code sent as payWayCode.
                mCheckAli.setBackgroundResource(R.drawable.check4);
                mCheckWx.setBackgroundResource(R.drawable.check3);
                mPayWay = "ALIPAY";
                break;
            case R.id.act_recharge_item_wx:
                mCheckAli.setBackgroundResource(R.drawable.check3);
                mCheckWx.setBackgroundResource(R.drawable.check4);

                mPayWay = "WEIXIN";
                break;
            case R.id.act_recharge_pay:
                getOrder();
                break;
            case R.id.act_recharge_black:
                // A tap on the dimmed overlay closes the payment panel.
                hidePay();
                break;
            default:
                break;
        }
    }

    private void hidePay() {
        mBlack.setVisibility(View.GONE);
        mPlatLayout.setVisibility(View.GONE);
    }

    /**
     * 获取订单
     */
    private void getOrder() {
        // The pay button stays disabled until a response or error arrives, so a second tap cannot
        // send another order meanwhile. The session cookie from Http.mCookie goes in the Cookie
        // header. ALIPAY needs a non-empty payBody, while the other way reads the prePay fields.
        // The payment outcome arrives later through the PAY_RESULT broadcast.
        mBtnPay.setEnabled(false);
        OkHttpUtils.post().url("http://203.0.113.1:8001/pay").addHeader("Cookie", Http.mCookie).addParams("payWayCode", mPayWay)
                .addParams("operateType", "1").addParams("orderPrice", "198").addParams("partnerId", "1")
                .addParams("businessTypeId", "1").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Util.ShowToast(CommonListActivity.this, getResources().getString(R.string.kk_failed_get_order));
                mBtnPay.setEnabled(true);
            }

            @Override
            public void onResponse(String response, int id) {
                mBtnPay.setEnabled(true);
                NetResult<Order> result = JSON.parseObject(response, new TypeReference<NetResult<Order>>() {
                });
                if (mPayWay.equals("ALIPAY")) {
                    if (result != null) {
                        Order order = result.data;
                        if (order != null && !TextUtils.isEmpty(order.payBody)) {
                            PayUtil.goAliPay(CommonListActivity.this, order.payBody);
                        }
                    }
                } else {
                    if (result != null) {
                        Order order = result.data;
                        if (order != null) {
                            PayUtil.goWXPay(CommonListActivity.this, order.prePay.partnerid, order.prePay.prepayid,
                                    order.prePay.packageValue, order.prePay.noncestr, order.prePay.timestamp,
                                    order.prePay.sign, order.prePay.appid);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All results are forwarded to Util.dealActivityResult.
        Util.dealActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Holds the activity through a WeakReference, so queued delayed messages do not keep a
     * destroyed activity alive. Messages that arrive after it is collected are dropped.
     */
    public static class StaticHandler extends Handler {
        private final WeakReference<CommonListActivity> mActivity;

        public StaticHandler(CommonListActivity activity) {
            mActivity = new WeakReference<CommonListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommonListActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // Part of the repeating fetch started in okNetKkUp, which schedules the next
                    // message itself.
                    case 98:
                        activity.okNetKkUp();
                        break;
                    case 100:// 支付结果回调
                        // On success the keyboard and the panel are closed, the page is fetched
                        // again and the flag is cleared, so a later failed result is not read as
                        // success.
                        if (activity.mPayOk) {
                            activity.hideKeyBoard();
                            activity.hidePay();
                            activity.okNetKkUp();
                            activity.mPayOk = false;
                        } else {
                            Util.ShowToast(activity.getApplicationContext(), "支付失败，请重试");
                        }
                        break;
                    case 998:// 扫码弹窗后每5秒询问服务器是否关闭
                        // Polls only while the dialog is showing and the server has not said to
                        // close; each run schedules the next one.
                        if (!activity.isCloseDialog && activity.dlg != null && activity.dlg.isShowing()) {
                            activity.scan();
                            activity.mHandler.sendEmptyMessageDelayed(998, 5000);
                        }
                        break;
                    case 1004:
                        // The network flag is checked again before reloading, so readLocal and
                        // setErrorNet see the current state.
                        Util.mHasNet = Util.CheckNetwork(activity);
                        if (activity.index != -1) {// 指定了列表类型时才执行
                            activity.netGetList();
                        }
                        break;
                }
            }
        }
    }

    private ReceiverNet mReceiverNet;

    /**
     * A non-static inner class, so it can write the outer activity's mPayOk directly. The flag is
     * set before message 100 is posted, so the handler reads the new value.
     */
    private class ReceiverNet extends BroadcastReceiver {
        private Handler mHandler;

        public ReceiverNet(Handler handler) {
            this.mHandler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mHandler.sendEmptyMessage(1004);
            } else if (intent.getAction().equals("com.valvaren.PAY_RESULT")) {
                mPayOk = intent.getBooleanExtra("ok", false);
                mHandler.sendEmptyMessage(100);
            }
        }
    }
}
