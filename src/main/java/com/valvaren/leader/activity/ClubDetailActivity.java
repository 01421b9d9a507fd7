/*
 * Shows one club's detail page, chosen by the "club_id" extra, and lets the user rate and comment,
 * share the club and pay it an amount typed into the header. Loading is a chain of background
 * TaskPostBase calls: the club detail comes first, then the summary, and the summary's listener
 * starts the comment and article requests, each filling views inside the list header
 * mHeadClubDetail. If the detail has no discount, the user is joined to the club and the detail is
 * reloaded. Payment sends the amount and the chosen pay way to a server, hands the returned order
 * to PayUtil, and reports the outcome through a broadcast that is turned into a toast by
 * handleMessage.
 */
package com.valvaren.leader.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valvaren.leader.adapter.ClubDetailCommentAdapter;
import com.valvaren.leader.adapter.CommonAdapter;
import com.valvaren.leader.adapter.CommonViewHolder;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.ClubArticle;
import com.valvaren.leader.obj.ClubArticleData;
import com.valvaren.leader.obj.ClubComment;
import com.valvaren.leader.obj.ClubDetail;
import com.valvaren.leader.obj.ClubDetailComment;
import com.valvaren.leader.obj.ClubSummary;
import com.valvaren.leader.obj.Order;
import com.valvaren.leader.parser.NParserAddComment;
import com.valvaren.leader.parser.NParserClubArticle;
import com.valvaren.leader.parser.NParserClubComment;
import com.valvaren.leader.parser.NParserClubDetail;
import com.valvaren.leader.parser.NParserClubSummary;
import com.valvaren.leader.parser.NParserJoinClub;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.SoftKeyBoardListener;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.utils.pay.PayUtil;
import com.valvaren.leader.views.ReMeasuredListView;
import com.valvaren.leader.views.RefreshListView2;
import com.valvaren.leader.views.SimpleRatingBar;
import com.valvaren.leader.views.ZBaseTitle;
import com.valvaren.leader.views.circleprogress.DonutProgress;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.math.BigDecimal;
import java.util.LinkedList;

import okhttp3.Call;

public class ClubDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Pay way sent as "payWayCode" by getOrder; it starts as "ALIPAY" and onClick switches it
     * between "ALIPAY" and "WEIXIN" as the user taps the two payment rows.
     */
    private String mPayWay = "ALIPAY";

    /**
     * Handler built while the activity is being constructed, so it runs on the main thread; it
     * carries message 100 from the pay receiver and the delayed progress update from
     * showClubDetailUi.
     */
    private Handler mHandler = new Handler(this::handleMessage);

    private ZBaseTitle mTitle;
    private SmartRefreshLayout mPtrFrame;
    private RefreshListView2 mListView;
    private ProgressDialog progressDialog;
    private View mBlack;
    private View mPlatLayout;
    private TextView mPayFor;
    private View mItemAli;
    private View mItemWx;
    private View mCheckAli;
    private View mCheckWx;
    private View mBtnPay;

    /**
     * Header shown in place of the club header whenever a request fails; setErrorNet adds it and
     * the article listener takes it out again.
     */
    private View mHeadNoNet;
    /**
     * Header holding the club info, score, price entry and comment list; it is attached to
     * mListView only after the article request succeeds.
     */
    private View mHeadClubDetail;
    private ReMeasuredListView mHeadCommentLv;
    private View mHeadViewLineLayout2;
    private LinearLayout mHeadCommentLayout;
    private LinearLayout mHeadClubIntro;
    private ImageView mHeadImage;
    private TextView mHeadName;
    private TextView mHeadRank;
    private TextView mHeadIncome;
    private DonutProgress mHeadConsumeAmount;
    private TextView mHeadNextRankAmount;
    private TextView mHeadRankAndDiscount;
    private EditText mHeadPriceEdit;
    private TextView mHeadPayBtn;
    private TextView mHeadTotalScore;
    private SimpleRatingBar mHeadScoreBar;
    private TextView mHeadClubNo;
    private TextView mHeadGoodRate;
    private ImageView mHeadFriendComment;
    private ImageView mHeadNewDynamic;

    /**
     * Reports keyboard show and hide so the refresh layout can be scrolled to keep the focused
     * input visible; destroyed in onDestroy.
     */
    private SoftKeyBoardListener mSoftListener;
    /**
     * Created once by setCommentAdapter over the same comments list, and after that only notified,
     * so the list object must not be replaced.
     */
    private ClubDetailCommentAdapter mCommentAdapter;
    /**
     * Club id from the launching intent; every request on this page is keyed by it.
     */
    private String mClubId;
    private ImageView mShareBtn;
    private LinearLayout mShareLayout;
    /**
     * Relative path appended to the server host, used both as the shared link and as the source of
     * its thumbnail.
     */
    private String qrUrl;
    private String shareTitle;
    private String shareDes;
    /**
     * Latest summary from either summary listener; goMyListAct passes its fields on only when it
     * is not null.
     */
    private ClubSummary mClubSummary;
    /**
     * Average star rating worked out from the summary, shown on the rating bar and passed to the
     * list screen as "total_score".
     */
    private float rateScore;
    /**
     * True from the moment a comment is sent until the comment list reloads without error; while
     * true, hideKeyboard does not refresh the comment adapter.
     */
    private boolean isAddComment;

    /**
     * Share result callback handed to ShareAction; all four callbacks ignore the outcome.
     */
    private UMShareListener mShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Receives the "com.valvaren.PAY_RESULT" broadcast registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mPayResultBR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "ok" extra counts as a failed payment.
            mPayOk = intent.getBooleanExtra("ok", false);
            // Passes the result to handleMessage as what 100, which shows the success or failure
            // toast.
            mHandler.sendEmptyMessage(100);
        }
    };

    /**
     * First step of the load chain: stops the pull-to-refresh spinner, shows the error header on
     * failure, and otherwise fills the header and asks for the summary.
     */
    private TaskPostBase.OnTaskPostFinishListener mClubDetailListener = new TaskPostBase.OnTaskPostFinishListener() {

        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            mPtrFrame.finishRefresh();
            if (result != 0) {
                setErrorNet();
                return;
            }
            NParserClubDetail nParserClubDetail = (NParserClubDetail) parser;
            // The summary below is requested even when showClubDetailUi joins the club first; the
            // join then starts a second detail load of its own.
            showClubDetailUi((NetResult<ClubDetail>) nParserClubDetail.netResult);
            new TaskPostBase(new NParserClubSummary(mClubId), mClubSummaryListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    /**
     * Comments shown in the header list; created on first load and afterwards only cleared and
     * refilled, since the adapter keeps a reference to it.
     */
    private LinkedList<ClubComment> comments;

    /**
     * Set by the pay broadcast just before message 100 is sent, then read by handleMessage.
     */
    private boolean mPayOk;
    /**
     * Amount text taken from the price box when the pay button passes validation, sent as
     * "orderPrice".
     */
    private String orderAmount;
    /**
     * Last club detail received; the article rows, share data, intro page and list screen all read
     * from it, so those paths need a successful detail load first.
     */
    private ClubDetail clubDetail;
    /**
     * Loads the first page of comments into the shared list, adds a blank first row when needed,
     * and wires that row's send action to post a new comment.
     */
    private TaskPostBase.OnTaskPostFinishListener mClubCommentListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            if (result != 0) {
                return;
            }
            NParserClubComment clubCommentParser = (NParserClubComment) parser;
            NetResult<ClubDetailComment> clubCommentNetResult = clubCommentParser.netResult;
            if (clubCommentNetResult != null) {
                ClubDetailComment clubDetailComment = clubCommentNetResult.data;
                // Reusing the list keeps the adapter bound to the same object, so a later
                // notifyDataSetChanged sees the new contents.
                if (comments == null) {
                    comments = new LinkedList<>();
                } else {
                    // Clearing first stops each reload from appending to the comments already
                    // shown.
                    comments.clear();
                }
                LinkedList<ClubComment> clubComments = clubDetailComment.comments;
                if (clubComments != null) {
                    comments.addAll(clubComments);
                    // Runs only when the response carries a comment list; a null list leaves the
                    // cleared list unchanged and the adapter is not notified.
                    setCommentAdapter();
                    // The send listener is set again on every load, so each reload replaces the
                    // previous one.
                    mCommentAdapter.setOnCommentSendListener(new ClubDetailCommentAdapter.OnCommentSendListener() {
                        @Override
                        public void sendComment(String comment, float score) {
                            isAddComment = true;
                            // The star value is scaled by 20 before posting; 4.5 stars goes out as
                            // 90, and the summary listeners later divide by 20 per user.
                            NParserAddComment nParserAddComment = new NParserAddComment(mClubId, comment, score * 20);
                            new TaskPostBase(nParserAddComment, mAddCommentListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                }
            }
            // Reached only after a successful load, so a failed reload leaves isAddComment true.
            isAddComment = false;
        }
    };

    /**
     * After a comment is posted, reloads the comment page and refreshes the score through the
     * second summary listener, which does not start the article and comment chain again.
     */
    private TaskPostBase.OnTaskPostFinishListener mAddCommentListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            if (result != 0) {
                Util.ShowToast(getApplicationContext(), getResources().getString(R.string.failed_post_comment));
                return;
            }
            // Same request as the first load: offset 0 and 4 items, matching the four-row cap in
            // setCommentAdapter.
            new TaskPostBase(new NParserClubComment(mClubId, 0, 4),
                    mClubCommentListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new TaskPostBase(new NParserClubSummary(mClubId), mClubSummaryListener2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    /**
     * Refreshes only the score, club number and good-rate views after a new comment; it does the
     * same score arithmetic as mClubSummaryListener.
     */
    private TaskPostBase.OnTaskPostFinishListener mClubSummaryListener2 = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            if (result != 0) {
                return;
            }
            ClubSummary clubCommentSummary;
            NParserClubSummary nParserClubSummary = (NParserClubSummary) parser;
            NetResult<ClubSummary> clubSummaryNetResult = nParserClubSummary.netResult;
            if (clubSummaryNetResult != null) {
                clubCommentSummary = clubSummaryNetResult.data;
                mClubSummary = clubCommentSummary;
                if (mClubSummary != null) {
                    // Both totals must be positive to average; otherwise the raw total is shown,
                    // which keeps a zero user count out of the division.
                    if (mClubSummary.totalScore > 0 && mClubSummary.totalUserCount > 0) {
                        // Average per user, moved back onto the star scale: a total of 450 from 5
                        // users gives 450 / 100 = 4.5.
                        rateScore = mClubSummary.totalScore / (float) (mClubSummary.totalUserCount * 20);
                    } else {
                        rateScore = mClubSummary.totalScore;
                    }
                    // BigDecimal built from the float rounds it to one decimal, half up; for
                    // example 4.26 is shown as 4.3.
                    BigDecimal b1 = new BigDecimal(rateScore);
                    float score = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    mHeadTotalScore.setText("" + score);
                    mHeadClubNo.setText("行业No." + mClubSummary.clubNo);
                    // The rating bar and good-rate text are set only when goodRate is non-empty;
                    // the score and club number are set in every case.
                    if (!TextUtils.isEmpty(mClubSummary.goodRate)) {
                        mHeadScoreBar.setRating(rateScore);
                        mHeadGoodRate.setText("好评" + mClubSummary.goodRate);
                    }
                }
            }
        }
    };

    /**
     * Second step of the load chain: starts the comment and article requests, then shows the score
     * data from the summary.
     */
    private TaskPostBase.OnTaskPostFinishListener mClubSummaryListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override

        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            // 提前获取评论
            new TaskPostBase(new NParserClubComment(mClubId, 0, 4),
                    mClubCommentListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // When Util.isAddClubSuccess is set, articles are not reloaded, so the header and
            // article list already attached stay as they are.
            if (!Util.isAddClubSuccess) {
                // 提前获取文章
                new TaskPostBase(new NParserClubArticle(0, 3, mClubId), mClubArticleListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // The flag is cleared on every pass, so only one summary load after it is set skips
            // the article request.
            Util.isAddClubSuccess = false;
            // The comment and article requests above go out even when the summary request failed.
            if (result != 0) {
                return;
            }
            ClubSummary clubSummary;
            NParserClubSummary nParserClubSummary = (NParserClubSummary) parser;
            NetResult<ClubSummary> clubSummaryNetResult = nParserClubSummary.netResult;
            if (clubSummaryNetResult != null) {
                clubSummary = clubSummaryNetResult.data;
                mClubSummary = clubSummary;
                if (mClubSummary != null) {
                    if (mClubSummary.totalScore > 0 && mClubSummary.totalUserCount > 0) {
                        rateScore = mClubSummary.totalScore / (float) (mClubSummary.totalUserCount * 20);
                    } else {
                        rateScore = mClubSummary.totalScore;
                    }
                    BigDecimal b1 = new BigDecimal(rateScore);
                    float score = b1.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    mHeadTotalScore.setText("" + score);
                    mHeadClubNo.setText("行业No." + mClubSummary.clubNo);
                    if (!TextUtils.isEmpty(mClubSummary.goodRate)) {
                        mHeadScoreBar.setRating(rateScore);
                        mHeadGoodRate.setText("好评" + mClubSummary.goodRate);
                    }
                }
            }
        }
    };

    /**
     * Last step of the chain: swaps in the club header and fills the main list with the club's
     * articles, or hides the article section when there are none.
     */
    private TaskPostBase.OnTaskPostFinishListener mClubArticleListener = new TaskPostBase.OnTaskPostFinishListener() {
        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {

            if (result != 0) {
                return;
            }
            NParserClubArticle nParserClubArticle = (NParserClubArticle) parser;
            // The error header is removed only if it is the first child on screen; setErrorNet
            // works on the same header.
            if (mListView.getChildAt(0) == mHeadNoNet) {
                mListView.removeHeaderView(mHeadNoNet);
            }
            // Removing before adding keeps a single copy of the club header across reloads.
            if (mListView.getHeaderViewsCount() != 0) {
                mListView.removeHeaderView(mHeadClubDetail);
            }
            mListView.addHeaderView(mHeadClubDetail);
            NetResult<ClubArticleData> clubArticleNetResult = (NetResult<ClubArticleData>) nParserClubArticle.netResult;
            if (clubArticleNetResult != null) {
                ClubArticleData clubArticleData = clubArticleNetResult.data;
                if (clubArticleData != null) {
                    final LinkedList<ClubArticle> articles = clubArticleData.articles;

                    // Rows for an empty article list would be meaningless, so the empty branch
                    // hides the section divider and header area instead.
                    if (!articles.isEmpty()) {
                        CommonAdapter<ClubArticle> adapter = new CommonAdapter<ClubArticle>(ClubDetailActivity.this,
                                articles, R.layout.club_detail_dynamic_item) {
                            @Override
                            public void convert(CommonViewHolder holder, ClubArticle o) {
                                // The divider is hidden on the last row only; for 3 articles, rows
                                // 0 and 1 show it and row 2 does not.
                                if (holder.getPosition() == articles.size() - 1) {
                                    holder.setVisible(R.id.club_article_divider, false);
                                } else {
                                    holder.setVisible(R.id.club_article_divider, true);
                                }
                                holder.setHeadImg(R.id.club_article_head, "http://203.0.113.10" + clubDetail.indexImageUrl);
                                holder.setText(R.id.club_article_title, o.title);
                                holder.setText(R.id.club_article_name, clubDetail.name);
                                holder.setText(R.id.club_article_detail, o.brief);
                                holder.setText(R.id.club_article_comment_num, o.id + "");
                            }
                        };

                        mListView.setAdapter(adapter);
                        // Opens the tapped article in ReadActivity, built from the article's
                        // title, date and body with the club's image and name as author.
                        mListView.setOnItemClickListener((parent, view, position, id)
                                -> {
                                Intent intent1 = new Intent(ClubDetailActivity.this, ReadActivity.class);
                                Article article = new Article();
                                article.mTitle = articles.get(position).title;
                                article.mAuthorIcon = clubDetail.indexImageUrl;
                                article.mAuthorNick = clubDetail.name;
                                article.mDate = articles.get(position).createTime;
                                article.mContent = articles.get(position).body;
                                article.mDomainId = 11111;
                                intent1.putExtra("data", article);
                                startActivity(intent1);
                        });
                    } else {
                        // The same hiding happens in all three empty or missing cases; only the
                        // last one also resets the scroll position.
                        mHeadViewLineLayout2.setVisibility(View.GONE);
                        mHeadCommentLayout.setVisibility(View.GONE);
                        mListView.setAdapter(null);
                    }
                } else {
                    mHeadViewLineLayout2.setVisibility(View.GONE);
                    mHeadCommentLayout.setVisibility(View.GONE);
                    mListView.setAdapter(null);
                }
            } else {
                mHeadViewLineLayout2.setVisibility(View.GONE);
                mHeadCommentLayout.setVisibility(View.GONE);
                mListView.setAdapter(null);
                mListView.setSelection(0);
            }
        }
    };

    /**
     * Shares the club link as a web card titled with the club name and described by its body,
     * attaching a thumbnail once the image has loaded.
     */
    private void share() {
        String url = "http://203.0.113.10" + qrUrl;
        final UMWeb web = new UMWeb(url);
        web.setTitle(shareTitle);
        // The cache-only load avoids a network fetch when the image is already cached;
        // onLoadFailed falls back to loading it from the network as a bitmap.
        Glide.with(ClubDetailActivity.this).load("http://203.0.113.10" + qrUrl)
                .apply(new RequestOptions().onlyRetrieveFromCache(true))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // The fallback loads the image again without the cache-only option, so it
                        // may come from the network.
                        Glide.with(ClubDetailActivity.this).asBitmap()
                                .load("http://203.0.113.10" + qrUrl).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    UMImage umImage = new UMImage(ClubDetailActivity.this, resource);
                                    web.setThumb(umImage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        if (resource != null) {
                            UMImage umImage = new UMImage(ClubDetailActivity.this, drawableToBitmap(resource));
                            web.setThumb(umImage);
                        }
                    }
                });
        web.setDescription(shareDes);
        // Board at the bottom with no cancel button and no indicator.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setCancelButtonVisibility(false);
        config.setIndicatorVisibility(false);

        // Installed platforms decide the board's entries: with both WEIXIN apps and neither QQ app
        // only the two WEIXIN targets show; with no WEIXIN app and exactly one of QQ or QZONE only
        // that one shows; any other mix keeps the default list.
        boolean isWeChatInstallApk = UMShareAPI.get(ClubDetailActivity.this).isInstall(ClubDetailActivity.this, SHARE_MEDIA.WEIXIN);
        boolean isWeChatCircleInstallApk = UMShareAPI.get(ClubDetailActivity.this).isInstall(ClubDetailActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE);

        boolean isQQInstallApk = UMShareAPI.get(ClubDetailActivity.this).isInstall(ClubDetailActivity.this, SHARE_MEDIA.QQ);
        boolean isQzoneInstallApk = UMShareAPI.get(ClubDetailActivity.this).isInstall(ClubDetailActivity.this, SHARE_MEDIA.QZONE);

        ShareAction shareAction = new ShareAction(ClubDetailActivity.this).withMedia(web);

        if (isWeChatInstallApk && isWeChatCircleInstallApk) {
            if (!(isQQInstallApk || isQzoneInstallApk)) {
                shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        } else if (!(isWeChatInstallApk || isWeChatCircleInstallApk)) {
            if ((isQQInstallApk && !isQzoneInstallApk)) {
                shareAction.setDisplayList(SHARE_MEDIA.QQ);
            } else if ((isQzoneInstallApk && !isQQInstallApk)) {
                shareAction.setDisplayList(SHARE_MEDIA.QZONE);
            }
        }
        // The listener passed here ignores every result.
        shareAction.setCallback(mShareListener).open(config);
    }

    /**
     * Reloads the summary after Util.isAddClubSuccess has been set, going through the same
     * listener, which then skips the article request and clears the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Util.isAddClubSuccess) {
            new TaskPostBase(new NParserClubSummary(mClubId), mClubSummaryListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Draws a drawable onto a new bitmap at its intrinsic size; a drawable that is not fully
     * opaque gets ARGB_8888 so transparency survives, and an opaque one gets the smaller RGB_565.
     */
    static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the header views, starts the first detail load, and registers the keyboard listener
     * and the pay result receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mClubId must be read before getClubDetails below fires the first request.
        getIntentData();
        setContentView(R.layout.act_club_detail);

        // Both headers are inflated once and added to or removed from the list as loads succeed or
        // fail.
        mHeadNoNet = View.inflate(this, R.layout.header_no_net, null);
        mHeadClubDetail = View.inflate(this, R.layout.club_detail_head, null);
        mHeadCommentLv = mHeadClubDetail.findViewById(R.id.lv_comment);
        mHeadViewLineLayout2 = mHeadClubDetail.findViewById(R.id.club_head_line2);
        mHeadCommentLayout = mHeadClubDetail.findViewById(R.id.club_comment_article_layout);
        mHeadClubIntro = mHeadClubDetail.findViewById(R.id.club_detail_intro_layout);
        mHeadClubIntro.setOnClickListener(this);
        mHeadImage = mHeadClubDetail.findViewById(R.id.club_detail_head_img);
        mHeadName = mHeadClubDetail.findViewById(R.id.club_detail_head_name);
        mHeadRank = mHeadClubDetail.findViewById(R.id.club_detail_head_rank);
        mHeadIncome = mHeadClubDetail.findViewById(R.id.club_detail_head_income);
        mHeadConsumeAmount = mHeadClubDetail.findViewById(R.id.club_detail_head_consumeAmount);
        mHeadNextRankAmount = mHeadClubDetail.findViewById(R.id.club_detail_head_nextRankAmount);
        mHeadRankAndDiscount = mHeadClubDetail.findViewById(R.id.club_detail_head_rankAndDiscount);
        mHeadPriceEdit = mHeadClubDetail.findViewById(R.id.club_detail_head_price_edit);
        mHeadPayBtn = mHeadClubDetail.findViewById(R.id.club_detail_head_pay_btn);
        // The watcher edits the text while the user types: it enables the pay button and limits
        // the amount's form.
        mHeadPriceEdit.addTextChangedListener(getWatcher(mHeadPriceEdit));
        mHeadPayBtn.setOnClickListener(this);
        mHeadTotalScore = mHeadClubDetail.findViewById(R.id.club_detail_head_totalScore);
        mHeadScoreBar = mHeadClubDetail.findViewById(R.id.club_detail_head_scoreBar);
        // Star size and spacing are set in dp converted to pixels, so they match across screen
        // densities.
        setRate(mHeadScoreBar);
        mHeadClubNo = mHeadClubDetail.findViewById(R.id.club_detail_head_clubNo);
        mHeadGoodRate = mHeadClubDetail.findViewById(R.id.club_detail_head_goodRate);
        mHeadFriendComment = mHeadClubDetail.findViewById(R.id.club_detail_head_friend_comment);
        mHeadFriendComment.setOnClickListener(this);
        mHeadNewDynamic = mHeadClubDetail.findViewById(R.id.club_detail_head_new_dynamic);
        mHeadNewDynamic.setOnClickListener(this);

        mTitle = findViewById(R.id.act_club_detail_title);
        mPtrFrame = findViewById(R.id.ptr);
        mListView = findViewById(R.id.lv);
        mShareLayout = findViewById(R.id.club_detail_share_layout);
        mTitle.setOnClickListener(this);
        // Pull-to-refresh runs the whole load chain again from the detail request.
        initPtr();
        getClubDetails();
        // Load-more is finished at once; the list never pages beyond the first article request.
        mListView.setOnRefreshListener(new RefreshListView2.OnRefreshListener() {

            @Override
            public void onLoadMore() {
                mListView.onRefreshComplete(true);
            }
        });
        mBlack = findViewById(R.id.act_recharge_black);
        mPlatLayout = findViewById(R.id.act_recharge_plat);
        mPayFor = findViewById(R.id.act_recharge_payfor);
        mItemAli = findViewById(R.id.act_recharge_item_ali);
        mItemWx = findViewById(R.id.act_recharge_item_wx);
        mCheckAli = findViewById(R.id.act_recharge_check_ali);
        mCheckWx = findViewById(R.id.act_recharge_check_wx);
        mBtnPay = findViewById(R.id.act_recharge_pay);
        mBlack.setOnClickListener(this);
        mItemAli.setOnClickListener(this);
        mItemWx.setOnClickListener(this);
        mBtnPay.setOnClickListener(this);
        mShareBtn = findViewById(R.id.club_detail_share_bt);
        mShareBtn.setOnClickListener(this);
        // When the keyboard opens, the first comment row's edit box is checked first, then the
        // price box; whichever has focus is scrolled into view.
        mSoftListener = new SoftKeyBoardListener(this);
        mSoftListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                // The editable comment row is expected to be the first child of the comment list,
                // where setCommentAdapter puts the blank row.
                View childAt = mHeadCommentLv.getChildAt(0);
                View editText = childAt == null ? null : childAt.findViewById(R.id.club_me_comment_edit);
                if (editText != null && editText.isFocused()) {
                    scrollViewLocation(height, editText);
                } else if (mHeadPriceEdit.isFocused()) {
                    scrollViewLocation(height, mHeadPriceEdit);
                }
            }

            @Override
            public void keyBoardHide(int height) {
                // Hiding the keyboard puts the refresh layout back at its starting scroll.
                mPtrFrame.scrollTo(0, 0);
            }
        });
        // Registered here and removed in onDestroy, so pay results are received only while this
        // page exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valvaren.PAY_RESULT");
        registerReceiver(mPayResultBR, filter);
    }

    /**
     * Main-thread handler callback; it always returns true, so each message counts as handled.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {

            // What 100 comes from the pay receiver after mPayOk has been set.
            case 100:
                if (mPayOk) {
                    Util.ShowToast(this.getApplicationContext(), "支付成功");
                } else {
                    Util.ShowToast(this.getApplicationContext(), "支付失败，请重试");
                }
                break;
            // What 1004 refreshes Util.mHasNet from a fresh network check.
            case 1004:
                Util.mHasNet =  Util.CheckNetwork(this);
                break;
        }
        return true;
    }

    /**
     * Scrolls the refresh layout so the given input stays above the keyboard, using its vertical
     * screen position against the screen height and the share bar height.
     */
    private void scrollViewLocation(int height, View editText) {
        int[] location = new int[2];
        editText.getLocationOnScreen(location);
        int editTextBottom = location[1];
        // Lower than the space above the share bar: scrolls by the keyboard height minus the bar
        // plus how far it sits past that line; with screen 1920, bar 100, keyboard 800 and
        // position 1850, the scroll is 800 - 100 + 70 = 770.
        if (editTextBottom > Util.mScreenH - mShareLayout.getHeight()) {
            mPtrFrame.scrollTo(0, height - mShareLayout.getHeight() + Util.mScreenH - editTextBottom);
        } else if (editTextBottom <= mShareLayout.getHeight() + height){
            mPtrFrame.scrollTo(0, 0);
        } else {
            // Otherwise the layout is lifted by the keyboard height less the share bar height.
            mPtrFrame.scrollTo(0, height - mShareLayout.getHeight());
        }
    }

    /**
     * Star size 13 dp and spacing 1 dp.
     */
    private void setRate(SimpleRatingBar ratingBar) {
        ratingBar.setStarsSeparation(Util.dip2px(ratingBar.getContext(), 1));
        ratingBar.setStarSize(Util.dip2px(ratingBar.getContext(), 13));
    }

    /**
     * Releases the keyboard listener and the receiver, and drops pending handler work so the
     * delayed progress update does not run after destroy.
     */
    @Override
    protected void onDestroy() {
        mSoftListener.destroy();
        // Unregistering a receiver that is not registered throws, so the call is wrapped.
        try {
            unregisterReceiver(mPayResultBR);
        } catch (Exception e) {
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Builds the watcher for the price box; only the price box id is handled, so the same watcher
     * on any other view does nothing.
     */
    private TextWatcher getWatcher(final View v) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each setText below fires this watcher again on the corrected text before the
                // current pass goes on.
                switch (v.getId()) {
                    case R.id.club_detail_head_price_edit:
                        // Disables pay for empty, zero, lone-dot or dot-ending text; "12." stays
                        // disabled until a decimal digit follows.
                        if (s.toString().equals("0") || s.toString().equals("0.") || s.toString().equals(".") || s.toString().equals("") || s.toString().endsWith(".")) {
                            mHeadPayBtn.setEnabled(false);
                            mHeadPayBtn.setClickable(false);
                        } else {
                            mHeadPayBtn.setEnabled(true);
                            mHeadPayBtn.setClickable(true);
                        }
                        //控制小数点后两位
                        if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                            // "12.345" has its dot at index 2 and 6 - 1 - 2 = 3 decimals, so it is
                            // cut to the first 5 characters, "12.34", with the cursor at the end.
                            CharSequence cut = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            mHeadPriceEdit.setText(cut);
                            mHeadPriceEdit.setSelection(cut.length());
                        }

                        //首次输入.自动补零
                        if (s.toString().trim().substring(0).equals(".")) {
                            // A lone "." becomes "0." with the cursor after the dot.
                            String padded = "0" + s;
                            mHeadPriceEdit.setText(padded);
                            mHeadPriceEdit.setSelection(2);
                        }
                        //不能以0开头
                        if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                            // "05" has "5" after the zero, so it is cut back to "0" and the rest
                            // of the checks are skipped; "0.5" is kept because a dot follows.
                            if (!s.toString().substring(1, 2).equals(".")) {
                                mHeadPriceEdit.setText(s.subSequence(0, 1));
                                mHeadPriceEdit.setSelection(1);
                                return;
                            }
                        }
                        //最大可输入4位数
                        if (s.toString().length() == 5 && !s.toString().contains(".")) {
                            // A fifth digit with no dot is dropped: "12345" becomes "1234".
                            CharSequence cut = s.toString().subSequence(0, 4);
                            mHeadPriceEdit.setText(cut);
                            mHeadPriceEdit.setSelection(cut.length());
                        }
                        break;
                }
            }
        };
    }

    private void initPtr() {
        mPtrFrame.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getClubDetails();
            }
        });
    }

    /**
     * Starts the load chain; every later step is started from the listeners, beginning with
     * mClubDetailListener.
     */
    private void getClubDetails() {
        new TaskPostBase(new NParserClubDetail(mClubId), mClubDetailListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Shows the no-network header alone: any earlier copy is removed first so it is never added
     * twice, and the adapter is cleared so no stale rows remain.
     */
    private void setErrorNet(){
        if (mListView.getChildCount() > 0) {
            mListView.removeHeaderView(mHeadNoNet);
        }
        mListView.addHeaderView(mHeadNoNet);
        mListView.setAdapter(null);
    }

    /**
     * Ensures the comment list leads with a blank comment for the current user when none of the
     * loaded comments is theirs, keeping at most four rows.
     */
    private void setCommentAdapter() {
        // With four loaded comments and none by the user, the blank row makes five, and the last
        // comment is dropped to get back to four.
        if (!isContainsUser(comments)) {
            comments.addFirst(new ClubComment());
            if (comments.size() > 4) { // the answer filled the 4 asked for
                comments.removeLast();
            }
        }
        // The adapter already holds this list, so notifying is enough on later loads.
        if (mCommentAdapter != null) {
            mCommentAdapter.notifyDataSetChanged();
        } else {
            mCommentAdapter = new ClubDetailCommentAdapter(ClubDetailActivity.this, comments);
            mHeadCommentLv.setAdapter(mCommentAdapter);
        }
    }

    /**
     * Linear scan for a comment whose userId matches the signed-in user's id; an empty list
     * returns false.
     */
    private boolean isContainsUser(LinkedList<ClubComment> comments) {
        for (ClubComment comment : comments) {
            if (comment.userId == UserTool.mUser.mId) {
                return true;
            }
        }
        return false;
    }

    /**
     * After a join, a success reloads the detail, which should now carry a discount; a failure
     * stops the refresh spinner and shows the error header.
     */
    private TaskPostBase.OnTaskPostFinishListener mJoinClubListener = new TaskPostBase.OnTaskPostFinishListener() {

        @Override
        public void onFinish(int result, boolean isStop, TaskPostBase.ParserPost parser) {
            if (result != 0) {
                mPtrFrame.finishRefresh();
                setErrorNet();
                return;
            } else {
                getClubDetails();
            }
        }


    };

    private void joinClub() {
        new TaskPostBase(new NParserJoinClub(mClubId), mJoinClubListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills the club header from the detail, or joins the club when the detail has no discount; a
     * missing result or missing data shows the error header.
     */
    private void showClubDetailUi(NetResult<ClubDetail> clubDetailNetResult) {
        if (clubDetailNetResult != null) {
            clubDetail = clubDetailNetResult.data;
            if (clubDetail != null) {
                // A null discount leads to joinClub, whose listener reloads the detail; the header
                // is filled on that later pass.
                if (clubDetail.discount == null) {
                    joinClub();
                } else {
                    GlideUtils.setRectImage(this, "http://203.0.113.10" + clubDetail.indexImageUrl,
                            R.drawable.default_head, R.drawable.default_head, mHeadImage);
                    mHeadName.setText(clubDetail.name);
                    mHeadRank.setText("V" + (clubDetail.rank));
                    mHeadIncome.setText(clubDetail.income + "");
                    mHeadRankAndDiscount.setText("您是我们的" + clubDetail.rank + "级vip,享受" + clubDetail.discount + "折");
                    mHeadNextRankAmount.setText("再消费¥" + clubDetail.nextRankAmount + "升级");

                    // Progress is a share of 100: 300 spent with 200 left to the next rank gives
                    // 300 * 100 / 500 = 60.
                    mHeadConsumeAmount.setMax(100);
                    if (mHandler == null) {
                        mHandler = new Handler();
                    }
                    // The progress is set 500 ms later on the main thread, so it reads clubDetail
                    // as it is then.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHeadConsumeAmount.setProgress(clubDetail.consumeAmount * 100 /
                                    (clubDetail.consumeAmount + clubDetail.nextRankAmount));
                        }
                    }, 500);
                    // Saved here for share(); sharing before a filled detail uses null values.
                    qrUrl = clubDetail.qrCodeUrl;
                    shareTitle = clubDetail.name;
                    shareDes = clubDetail.body;
                }
            } else {
                setErrorNet();
            }

        } else {
            setErrorNet();
        }
    }

    /**
     * A missing intent leaves mClubId null for every request.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mClubId = intent.getStringExtra("club_id");
        }
    }

    /**
     * Handles every click listener set in onCreate: back, payment sheet, pay way choice, intro,
     * share, list screens and the header pay button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_btn_left:
                onBackPressed();
                break;
            case R.id.act_recharge_black:
                hidePay();
                break;
            case R.id.act_recharge_item_ali:
                mCheckAli.setBackgroundResource(R.drawable.check4);
                mCheckWx.setBackgroundResource(R.drawable.check3);
                mPayWay = "ALIPAY";
                break;
            case R.id.act_recharge_item_wx:
                mCheckAli.setBackgroundResource(R.drawable.check3);
                mCheckWx.setBackgroundResource(R.drawable.check4);
                mPayWay = "WEIXIN";
                break;
            // Sends the order from the payment sheet; getOrder disables this button until the
            // server answers.
            case R.id.act_recharge_pay:
                getOrder();
                break;
            case R.id.club_detail_intro_layout:
                Intent intent = new Intent(ClubDetailActivity.this, ReadActivity.class);
                Article article = new Article();
                article.mTitle = clubDetail.name + "";
                article.mAuthorIcon = clubDetail.indexImageUrl;
                article.mAuthorNick = clubDetail.name;
                article.mContent = clubDetail.body;
                article.mDate = 1518019200000L;
                article.mDomainId = 11112L;
                intent.putExtra("data", article);
                startActivity(intent);
                break;
            case R.id.club_detail_share_bt:
                share();
                break;
            case R.id.club_detail_head_friend_comment:
                goMyListAct(2);
                break;
            case R.id.club_detail_head_new_dynamic:
                goMyListAct(3);
                break;
            // Valid amounts open the payment sheet: "12.5" splits into two parts and passes since
            // its fraction has one or two digits and is nonzero; "12" passes as one part with no
            // dot; "12." gives one part but contains a dot, so it is rejected with a toast.
            case R.id.club_detail_head_pay_btn:
                orderAmount = mHeadPriceEdit.getText().toString();
                String[] s = orderAmount.split("\\.");
                if ((s.length == 0 && !TextUtils.isEmpty(orderAmount) && !TextUtils.equals(orderAmount, "."))
                        || (s.length == 2 && !TextUtils.isEmpty(s[0]) && s[1].length() > 0
                        && s[1].length() < 3 && Math.abs(Float.valueOf(orderAmount) - 0) > 0)
                        || (s.length == 1 && !orderAmount.contains("."))) {
                    hideKeyBoard();
                    showPayPlat();
                } else {
                    Util.ShowToast(this, "请输入正确的金额");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens CommonListActivity for index 2 (friend comments) or 3 (new dynamics) with the club's
     * id, image and name; other values do nothing.
     */
    private void goMyListAct(int index) {

        switch (index) {
            case 2:
            case 3:
                Intent intent = new Intent(ClubDetailActivity.this, CommonListActivity.class);
                intent.putExtra("club_id", mClubId);
                intent.putExtra("index", index);
                intent.putExtra("club_img", clubDetail.indexImageUrl);
                intent.putExtra("club_name", clubDetail.name);
                // Score fields are added only once a summary has loaded.
                if (mClubSummary != null) {
                    intent.putExtra("total_score", rateScore);
                    intent.putExtra("goodRate", mClubSummary.goodRate);
                    intent.putExtra("clubNo", mClubSummary.clubNo);
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Closes the keyboard opened for the price box before the payment sheet covers the page.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mHeadPriceEdit.getWindowToken(), 0);
    }

    /**
     * Shows the dimmed backdrop and the sheet, re-enables the pay button and repeats the amount on
     * the sheet.
     */
    private void showPayPlat() {
        mBlack.setVisibility(View.VISIBLE);
        mPlatLayout.setVisibility(View.VISIBLE);
        mBtnPay.setEnabled(true);
        orderAmount = mHeadPriceEdit.getText().toString();
        mPayFor.setText(orderAmount);
    }

    private void hidePay() {
        mBlack.setVisibility(View.GONE);
        mPlatLayout.setVisibility(View.GONE);
    }

    /**
     * Posts the order and starts the matching payment flow; the result comes back later through
     * the PAY_RESULT broadcast.
     */
    private void getOrder() {
        // Disabled while the request runs so a second tap cannot send a duplicate order.
        mBtnPay.setEnabled(false);
        OkHttpUtils.post().url("http://203.0.113.20:8001/pay")
                .addParams("payWayCode", mPayWay)
                .addParams("orderPrice", orderAmount)
                .addParams("partnerId", "0")
                .addParams("clubId", mClubId)
                .addParams("businessTypeId", "1")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                Util.ShowToast(ClubDetailActivity.this, getResources().getString(R.string.kk_failed_get_order));
                // Re-enabled on both error and response, so the user can try again.
                mBtnPay.setEnabled(true);
            }

            @Override
            public void onResponse(String s, int i) {

                mBtnPay.setEnabled(true);
                // Both branches parse the same NetResult<Order>; ALIPAY uses the order's payBody
                // string and does nothing if it is empty, while WEIXIN passes the prePay fields to
                // PayUtil.goWXPay.
                if (mPayWay.equals("ALIPAY")) {
                    NetResult<Order> orderNetResult = JSON.parseObject(s, new TypeReference<NetResult<Order>>() {});
                    if (orderNetResult != null) {
                        Order order = orderNetResult.data;
                        if (order != null) {
                            if (!TextUtils.isEmpty(order.payBody)) {
                                PayUtil.goAliPay(ClubDetailActivity.this, order.payBody);
                            }
                        }
                    }
                } else {
                    NetResult<Order> orderNetResult = JSON.parseObject(s, new TypeReference<NetResult<Order>>() {});
                    if (orderNetResult != null) {
                        Order order = orderNetResult.data;
                        if (order != null) {
                            PayUtil.goWXPay(ClubDetailActivity.this, order.prePay.partnerid, order.prePay.prepayid,
                                    order.prePay.packageValue, order.prePay.noncestr, order.prePay.timestamp,
                                    order.prePay.sign, order.prePay.appid);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void changeSkin() {

    }

    /**
     * Checks every touch-down before normal dispatch so a tap outside the focused edit box closes
     * the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时就不能隐藏
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Only an EditText can ask for hiding; with no focus or another view, the keyboard is left
        // alone.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int top = l[1];
            int bottom = top + v.getHeight();
            int left = l[0];
            int right = left + v.getWidth();
            // Touch coordinates are compared with the box's position in the window; a tap inside
            // keeps the keyboard so the box still gets the tap.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the keyboard, clears focus from the price box and the first comment row, and refreshes
     * the comments unless a comment is being posted.
     */
    private void hideKeyboard(IBinder token) {
        // A view not attached to a window has no token, so nothing is done.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            mHeadPriceEdit.clearFocus();
            View first = mHeadCommentLv.getChildAt(0);
            if (first != null) {
                first.clearFocus();
            }
            // Skipping the refresh while a comment is in flight leaves the rows as they are until
            // mClubCommentListener reloads them.
            if (!isAddComment && mCommentAdapter != null) {
                mCommentAdapter.notifyDataSetChanged();
            }
        }
    }
}
