/*
 * Shows the club tab: a list of joined clubs and recommended clubs, topped by header rows for no
 * network, phone binding and a KkMySummary card. Data enters through setData or updateNetChange,
 * which either rebuild the shared items list from per-user cache files (readLocal) or start a
 * network refresh (doNetRequest). A refresh fetches the summary and the joined list in parallel,
 * then the recommended list. Each list callback appends rows to items and caches or deletes its
 * file, and the last step binds everything through setItemAdapter. requestSeq lets callbacks from
 * an older refresh be dropped, and isPull ties the end of a refresh to the pull-to-refresh
 * spinner.
 */
package com.valvaren.leader.views;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.activity.ClubDetailActivity;
import com.valvaren.leader.activity.CommonListActivity;
import com.valvaren.leader.activity.KkCouponActivity2;
import com.valvaren.leader.activity.KkUpActivity;
import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.activity.MyTeamActivity;
import com.valvaren.leader.activity.ReadActivity;
import com.valvaren.leader.adapter.ClubViewAdapter;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.ClubData;
import com.valvaren.leader.obj.ClubList;
import com.valvaren.leader.obj.KkMySummary;
import com.valvaren.leader.obj.MultipleItem;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.qrcode.QRCode;
import com.valvaren.leader.qrcode.QrCodeActivity;
import com.valvaren.leader.utils.GlideUtils;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.roundImageView.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.LinkedList;

import okhttp3.Call;

/**
 * State shared by the view, its click handlers and its network callbacks; every list path writes
 * into items and then rebinds through setItemAdapter.
 */
public class ClubView extends ViewBase implements View.OnClickListener {
    private final SmartRefreshLayout mPtrFrame;
    private RecyclerView mRecyclerView;
    private ClubViewAdapter adapter;
    /**
     * Flat row list: a TITLE_CLUB row followed by its MY_CLUB_ADD or MY_CLUB_UNADD rows; created
     * lazily and cleared by getItemsList before each rebuild.
     */
    private LinkedList<MultipleItem> items;
    public MyQrDialog dlg;
    private ShowQrDialogListener showQrDialogListener;
    private boolean isPull;
    /**
     * Recreated on every setItemAdapter call and added at header positions 0, 1 and 2.
     */
    private View noNetHeaderView, bindUserHeaderView, kkSummaryHeaderView;
    public KkMySummary mKkMySummary;
    /**
     * True until the first setItemAdapter call, which then schedules one network refresh after the
     * cached list is shown.
     */
    private boolean isNewInstance;
    private String couponsName, couponsId;
    /**
     * Incremented by each doNetRequest; list callbacks compare their captured value and return
     * early if a newer refresh began, e.g. seq 3 in flight, a pull makes it 4, and late seq-3
     * responses are ignored instead of appending duplicate rows.
     */
    private int requestSeq;

    /**
     * Called with true when the QR dialog opens and false when it is dismissed.
     */
    public interface ShowQrDialogListener {
        void netQuery(boolean showDialog);
    }

    public ClubView(Context ctx) {
        super(ctx);
        inflate(ctx, R.layout.club_view, this);

        findViewById(R.id.view_domain_search1).setOnClickListener(this);
        findViewById(R.id.view_domain_scan1).setOnClickListener(this);
        findViewById(R.id.view_domain_my_qr).setOnClickListener(this);
        mPtrFrame = (SmartRefreshLayout) findViewById(R.id.ptr_club);
        initPtr();


        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        isNewInstance = true;

    }

    @Override
    public void setData(int cmd, int flag, Object data) {
        if (data == null) {
            if (items == null || items.isEmpty()) {
                mRecyclerView.postDelayed(new Runnable() {
                    public void run() {
                        readLocal();
                    }
                }, 500);
            } else {
                mRecyclerView.postDelayed(new Runnable() {
                    public void run() {
                        setItemAdapter();
                    }
                }, 500);
            }
        }
        mAct.okNetKkUp();
    }

    private void initPtr() {
        // isPull marks that this refresh came from a pull, so completePtr finishes the spinner
        // only in that case.
        mPtrFrame.setOnRefreshListener(refreshLayout -> {

            isPull = true;
            doNetRequest();

            //请求K贴任务状态
            mAct.okNetKkUp();
        });
    }

    /**
     * Rebuilds items from three cache files keyed by the current user id, so another account's
     * cache is not read.
     */
    private void readLocal() {
        getItemsList();
        Object Addo = Util.readObjectFile(Util.PATH_CLUB_ADD_LIST + UserTool.mUser.mId);
        Object Unaddo = Util.readObjectFile(Util.PATH_CLUB_UNADD_LIST + UserTool.mUser.mId);
         //读取K贴汇总的信息
        Object kkMySummaryo = Util.readObjectFile(Util.PATH_KK_SUMMARY + UserTool.mUser.mId);

        if (kkMySummaryo != null) {
            mKkMySummary = (KkMySummary) kkMySummaryo;
            couponsId = mKkMySummary.getCouponsId();
            couponsName = mKkMySummary.getCouponsName();
        }

        if (Addo != null) {
            // Unchecked cast; the file is written by saveAddToLocal with a LinkedList of ClubList.
            LinkedList<ClubList> addLists = (LinkedList<ClubList>) Addo;
            if (!addLists.isEmpty()) {
                MultipleItem multipleItem = new MultipleItem(MultipleItem.TITLE_CLUB, getResources().getString(R.string.my_club_list));
                items.add(multipleItem);
                for (ClubList addList : addLists) {
                    multipleItem = new MultipleItem(MultipleItem.MY_CLUB_ADD, addList);
                    items.add(multipleItem);
                }
            }

        }

        if (Unaddo != null) {
            LinkedList<ClubList> unaddLists = (LinkedList<ClubList>) Unaddo;
            if (!unaddLists.isEmpty()) {
                MultipleItem multipleItem = new MultipleItem(MultipleItem.TITLE_CLUB, getResources().getString(R.string.recommend_club_list));
                items.add(multipleItem);
                for (ClubList unaddList : unaddLists) {
                    multipleItem = new MultipleItem(MultipleItem.MY_CLUB_UNADD, unaddList);
                    items.add(multipleItem);
                }
            }

        }

        // The view counts as empty only when there is no cached summary and no club rows; a
        // summary alone is enough to show the header card.
        boolean isEmpty = mKkMySummary == null && items.isEmpty();

        if (isEmpty) {
            // Nothing cached: go to the network if allowed, otherwise stop the spinner and bind an
            // empty list so header rows such as the no-network one still appear.
            if(Util.canRequset()) {
                doNetRequest();
            }else {
                completePtr();
                getItemsList();
                setItemAdapter();
            }
        } else {
            setItemAdapter();
        }
    }


    /**
     * Status 0 builds the no-network header, 1 the phone-binding header with its button wired to
     * the listener, 2 the summary card; any other status returns null.
     */
    private View getHeaderView(int status, View.OnClickListener mOnClickListener) {
        View view = null;
        if (status == 0) {
            // Inflated against the RecyclerView's parent with attach false so layout params are
            // resolved without adding the view there.
            view = mAct.getLayoutInflater().inflate(R.layout.header_no_net, (ViewGroup) mRecyclerView.getParent(), false);
            ((TextView) view.findViewById(R.id.header_no_net_txt)).setText("网络不给力");
        } else if (status == 1) {
            view = mAct.getLayoutInflater().inflate(R.layout.head_bind_user, (ViewGroup) mRecyclerView.getParent(), false);
            ((Button) view.findViewById(R.id.bind_user_btn)).setOnClickListener(mOnClickListener);
        } else if (status == 2) {
            view = mAct.getLayoutInflater().inflate(R.layout.kk_club_item, (ViewGroup) mRecyclerView.getParent(), false);

            CircleImageView header = (CircleImageView) view.findViewById(R.id.kk_summary_head);
            LinearLayout kkSummaryLayout = (LinearLayout) view.findViewById(R.id.kk_summary_layout);
            TextView kkSummaryMemberName = (TextView) view.findViewById(R.id.kk_summary_member_name);
            TextView kkSummaryStep = (TextView) view.findViewById(R.id.kk_summary_step);
            RelativeLayout kkSummaryStepLayout = (RelativeLayout) view.findViewById(R.id.kk_summary_step_layout);
            TextView kkSummaryNum = (TextView) view.findViewById(R.id.kk_summary_num);
            TextView kkSummaryName = (TextView) view.findViewById(R.id.kk_summary_name);
            TextView kkSummaryFriendCount = (TextView) view.findViewById(R.id.kk_summary_friendcount);
            View kkSummaryStepDot = (View) view.findViewById(R.id.kk_summary_step_dot);

            GlideUtils.setCircleImage(getContext(), "http://203.0.113.10" + UserTool.mUser.mIcon, R.drawable.default_head, R.drawable.default_head, header);
            // Without a summary, the card keeps only the avatar and the layout's default contents.
            if(mKkMySummary != null) {
                kkSummaryMemberName.setText(mKkMySummary.getCurrMemberName());
                //不同状态下显示的内容不一样
                if (TextUtils.equals(mKkMySummary.getCurrMemberName(), getResources().getString(R.string.kk_name))) {
                    Util.CURRENT_RANGE = 1;
                    kkSummaryStepLayout.setVisibility(View.GONE);
                    kkSummaryLayout.setVisibility(View.VISIBLE);

                    kkSummaryNum.setText(String.valueOf(mKkMySummary.getFaceValue()));
                    kkSummaryName.setText(mKkMySummary.getCouponsName());
                    kkSummaryFriendCount.setText(mKkMySummary.getFriendCount() + "");

                    view.findViewById(R.id.kk_summary_coupon_layout).setOnClickListener(mOnClickListener);
                    view.findViewById(R.id.kk_summary_friendcount_layout).setOnClickListener(mOnClickListener);
                } else {
                    Util.CURRENT_RANGE = 2;
                    //其他状态
                    kkSummaryLayout.setVisibility(View.GONE);
                    kkSummaryStepLayout.setVisibility(View.VISIBLE);

                    // Progress text is the kk_up_kk string plus completed/next counts, e.g. 2
                    // completed of 5 gives "(2/5)".
                    kkSummaryStep.setText(getResources().getString(R.string.kk_up_kk) + "(" + mKkMySummary.getCompletedTaskNum() + "/" + mKkMySummary.getNextTaskNum() + ")");
                    if (mKkMySummary.isDisplayRedDot()) {
                        kkSummaryStepDot.setVisibility(VISIBLE);
                    } else {
                        kkSummaryStepDot.setVisibility(INVISIBLE);
                    }
                    kkSummaryStepLayout.setOnClickListener(mOnClickListener);
                }
            }
        }

        return view;
    }

    /**
     * When requests are allowed, clears the rows at once and notifies the adapter so the old list
     * disappears, then starts the summary and joined-list requests; the recommended list is
     * requested from the joined-list callback so its rows follow.
     */
    private void doNetRequest() {
       if(Util.canRequset()) {
           requestSeq++;
           getItemsList();
           if (adapter != null) {
               adapter.notifyDataSetChanged();
           }
           okKkMySummary(0);
           okNetClubAdd();
       }else {
           // No request possible: only the pull spinner is stopped and the list stays as it is.
           completePtr();
       }
    }

    private void okNetClubAdd() {
        // Captured now so the callback can tell whether a newer refresh has started meanwhile.
        final int seq = requestSeq;
        OkHttpUtils.get().url("http://203.0.113.20:8001/club/my/add")
                .addParams("offset", "0")
                .addParams("count", "3")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (seq != requestSeq) {
                    return;
                }
                // On failure the chain still continues, so the recommended list loads and the
                // adapter is bound.
                okNetClubUnAdd();
            }

            @Override
            public void onResponse(String responses, int id) {
                if (seq != requestSeq) {
                    return;
                }
                NetResult<ClubData> result = JSON.parseObject(responses,
                        new TypeReference<NetResult<ClubData>>() {
                        });
                if (result != null) {
                    ClubData clubData = result.data;
                    if (clubData != null) {
                        LinkedList<ClubList> clubList = clubData.clubs;
                        // A non-empty list adds a title row plus one row per club and is cached; a
                        // null or empty list deletes the cache so readLocal will not show clubs
                        // that are gone.
                        if (clubList != null && !clubList.isEmpty()) {
                            MultipleItem multipleItem = new MultipleItem(MultipleItem.TITLE_CLUB, getResources().getString(R.string.my_club_list));
                            items.add(multipleItem);
                            for (ClubList list : clubList) {
                                multipleItem = new MultipleItem(MultipleItem.MY_CLUB_ADD, list);
                                items.add(multipleItem);
                            }
                            saveAddToLocal(clubList);
                        } else {
                            Util.deleteFile(Util.PATH_CLUB_ADD_LIST + UserTool.mUser.mId);
                        }
                    }
                }
                okNetClubUnAdd();
            }
        });
    }


    /**
     * Pull-started refreshes are the only ones finished here; the flag is reset so a later
     * non-pull refresh does not touch the spinner.
     */
    private void completePtr() {
        if (isPull) {
            mPtrFrame.finishRefresh();
            isPull = false;
        }
    }

    /**
     * Flag 1 rebinds the adapter as soon as the summary arrives; flag 0, used by doNetRequest,
     * leaves rebinding to the recommended-list callback. Errors are ignored and keep the previous
     * summary.
     */
    private void okKkMySummary(int flag) {
        OkHttpUtils.get().url("http://203.0.113.20:8001/club/my/summary")
                .build().execute(new StringCallback() {

            @Override
            public void onResponse(String responses, int id) {
                NetResult<KkMySummary> result = JSON.parseObject(responses,
                        new TypeReference<NetResult<KkMySummary>>() {
                        });
                if (result != null) {
                    // A response whose data is null clears the summary, and the card then shows no
                    // summary fields.
                    mKkMySummary = result.data;
                    if (mKkMySummary != null) {

                        couponsId = mKkMySummary.getCouponsId();
                        couponsName = mKkMySummary.getCouponsName();

                        // Cached so readLocal can show the card before the network answers.
                        Util.saveFile(mKkMySummary, Util.PATH_KK_SUMMARY + UserTool.mUser.mId);

                        if (flag == 1) {
                            setItemAdapter();
                        }
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }


    /**
     * Last step of the refresh chain, so both outcomes finish the pull spinner and bind the
     * adapter.
     */
    private void okNetClubUnAdd() {
        final int seq = requestSeq;
        OkHttpUtils.get().url("http://203.0.113.20:8001/club/my/unadd")
                .addParams("offset", "0")
                .addParams("count", "3")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (seq != requestSeq) {
                    return;
                }
                completePtr();
                setItemAdapter();
            }

            @Override
            public void onResponse(String responses, int id) {
                if (seq != requestSeq) {
                    return;
                }
                completePtr();
                NetResult<ClubData> result = JSON.parseObject(responses,
                        new TypeReference<NetResult<ClubData>>() {
                        });
                if (result != null) {
                    ClubData clubData = result.data;
                    if (clubData != null) {
                        LinkedList<ClubList> clubList = clubData.clubs;
                        if (clubList != null && !clubList.isEmpty()) {
                            MultipleItem multipleItem = new MultipleItem(MultipleItem.TITLE_CLUB, getResources().getString(R.string.recommend_club_list));
                            items.add(multipleItem);
                            for (ClubList list : clubList) {
                                multipleItem = new MultipleItem(MultipleItem.MY_CLUB_UNADD, list);
                                items.add(multipleItem);
                            }
                            saveUnAddToLocal(clubList);
                        } else {
                            Util.deleteFile(Util.PATH_CLUB_UNADD_LIST + UserTool.mUser.mId);
                        }
                    }
                }
                setItemAdapter();
            }
        });
    }

    /**
     * The first call creates the adapter and wires row clicks; every call then rebuilds the
     * headers: no network at 0, phone binding at 1 when required, summary card at 2.
     */
    private void setItemAdapter() {
        if (adapter == null) {
            adapter = new ClubViewAdapter(items);
            adapter.setOnItemChildClickListener((adapter1, view, position) -> {
                // The title row's own text decides which full list opens: my clubs as type 4,
                // recommended clubs as type 5.
                if (view.getId() == R.id.club_list_title_more) {
                    if (TextUtils.equals(items.get(position).getContent(), getResources().getString(R.string.my_club_list))) {
                        goMoreClubs(4);
                    } else if (TextUtils.equals(items.get(position).getContent(), getResources().getString(R.string.recommend_club_list))) {
                        goMoreClubs(5);
                    }
                } else if (view.getId() == R.id.club_unadd_join_btn) {
                    joinClub(position);
                }
            });

            adapter.setOnItemClickListener((adapter, view, position) -> {
                // Guards clicks that arrive while a refresh has just cleared the rows.
                if (items.size() == 0) {
                    return;
                }
                if (items.get(position).getItemType() == MultipleItem.MY_CLUB_ADD) {
                    goClubDetail(position);
                } else if (items.get(position).getItemType() == MultipleItem.MY_CLUB_UNADD) {
                    goArticle(position);
                }
            });
            // Removing old headers first keeps repeated calls from stacking duplicates.
            adapter.removeAllHeaderView();
            if (!Util.mHasNet) {
                setNoNetHead();
            }
            // Since && binds tighter than ||, the phone header shows for the first member name
            // only with exactly one completed task, for the second name at any count, and in both
            // cases only if the phone is empty or the text "null".
            if (mKkMySummary != null && (TextUtils.equals(mKkMySummary.getCurrMemberName(), "普通会员") && mKkMySummary.getCompletedTaskNum() == 1 ||
                    TextUtils.equals(mKkMySummary.getCurrMemberName(), "夸客"))) {
                if (TextUtils.isEmpty(UserTool.mUser.mTel) || TextUtils.equals("null", UserTool.mUser.mTel)) {
                    setBindUserHead();
                }
            }

            setKkSummaryHead();
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.removeAllHeaderView();
            if (!Util.mHasNet) {
                setNoNetHead();
            }
            if (mKkMySummary != null && (TextUtils.equals(mKkMySummary.getCurrMemberName(), "普通会员") && mKkMySummary.getCompletedTaskNum() == 1 ||
                    TextUtils.equals(mKkMySummary.getCurrMemberName(), "夸客"))) {
                if (TextUtils.isEmpty(UserTool.mUser.mTel) || TextUtils.equals("null", UserTool.mUser.mTel)) {
                    setBindUserHead();
                }
            }
            setKkSummaryHead();
            adapter.notifyDataSetChanged();
        }

        //只在第一次加载，或者切换账号，或者新加入了一个战队时加载
        if (isNewInstance || Util.isAddClubSuccess || Util.CHANGE_USER) {
            isNewInstance = false;
            Util.isAddClubSuccess = false;
            Util.CHANGE_USER = false;
            ((MainActivity) mAct).mHandler.postDelayed(() -> doNetRequest(), 600);
        }
    }

    private void goClubDetail(int position) {
        Intent intent = new Intent(mAct, ClubDetailActivity.class);
        // The club detail screen gets the row's club id as "club_id".
        intent.putExtra("club_id", items.get(position).getClubList().id);
        mAct.startActivity(intent);
    }

    private void goArticle(int position) {
        Intent intent = new Intent(mAct, ReadActivity.class);
        // Builds an Article from the club's fields so ReadActivity can show a recommended club;
        // date and domain id are fixed constants.
        Article article = new Article();
        article.mTitle = items.get(position).getClubList().name;
        article.mAuthorIcon = items.get(position).getClubList().indexImageUrl;
        article.mAuthorNick = items.get(position).getClubList().name;
        article.mContent = items.get(position).getClubList().brief;
        article.mDate = 1518019200000L;
        article.mDomainId = 11112;
        intent.putExtra("data", article);
        mAct.startActivity(intent);
    }

    private void setNoNetHead() {
        noNetHeaderView = getHeaderView(0, null);
        adapter.addHeaderView(noNetHeaderView, 0);
    }

    /**
     * Clicks are routed by view id: coupon area to the coupon page, friend count to the team page,
     * anything else such as the task progress row to list type 6.
     */
    private void setKkSummaryHead() {
        kkSummaryHeaderView = getHeaderView(2, new View.OnClickListener() {//设置kk任务概要的信息的头部分
            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.kk_summary_coupon_layout) {
                    //优惠券点击的地方
                    goKkCouponPage();
                } else if (v.getId() == R.id.kk_summary_friendcount_layout) {
                    //队员数点击的地方
                    goMyTeamPage();
                } else {
                    //K帖任务点击的地方
                    goMoreClubs(6);
                }
            }
        });
        adapter.addHeaderView(kkSummaryHeaderView, 2);
    }

    /**
     * Opens the team page with no extras.
     */
    public void goMyTeamPage() {
        //跳转至我的队员页
        Intent intent = new Intent(mAct, com.valvaren.leader.activity.MyTeamActivity.class);
        mAct.startActivity(intent);
    }


    /**
     * 跳转至优惠券页
     */
    public void goKkCouponPage() {
        Intent intent = new Intent(mAct, KkCouponActivity2.class);
        // Missing coupon id or name is sent as an empty string rather than null.
        intent.putExtra("couponsId", TextUtils.isEmpty(couponsId) ? "" : couponsId);
        intent.putExtra("couponsName", !TextUtils.isEmpty(couponsName) ? couponsName : "");
        mAct.startActivity(intent);
    }

    private void setBindUserHead() {
        // The binding button asks the home fragment's slide menu to change the phone with mode 2.
        bindUserHeaderView = getHeaderView(1, view -> {
            mAct.mHomeFragment.mSlidMe.modifyTel(2);
        });
        adapter.addHeaderView(bindUserHeaderView, 1);
    }

    /**
     * Reuses the same list object once created, so any code holding items keeps seeing current
     * rows.
     */
    private void getItemsList() {
        if (items == null) {
            items = new LinkedList<MultipleItem>();
        } else {
            items.clear();
        }
    }

    /**
     * Only non-empty lists are saved; the empty case is handled by deleting the file in the
     * callback.
     */
    private void saveAddToLocal(LinkedList<ClubList> clubLists) {
        if (clubLists != null && !clubLists.isEmpty()) {
            Util.saveFile(clubLists, Util.PATH_CLUB_ADD_LIST + UserTool.mUser.mId);
        }
    }

    private void saveUnAddToLocal(LinkedList<ClubList> clubLists) {
        if (clubLists != null && !clubLists.isEmpty()) {
            Util.saveFile(clubLists, Util.PATH_CLUB_UNADD_LIST + UserTool.mUser.mId);
        }
    }

    /**
     * An empty club id sends nothing; otherwise the club id is posted and success reloads the
     * whole list, while failure shows a toast.
     */
    private void joinClub(int position) {
        String id = items.get(position).getClubList().id;
        if (!TextUtils.isEmpty(id)) {
            OkHttpUtils
                    .post()
                    .url("http://203.0.113.20:8001/club/union/add")
                    .addParams("clubId", id)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Util.ShowToast(getContext(), getResources().getString(R.string.failed_join));
                        }

                        @Override
                        public void onResponse(String responses, int id) {
                            // The response body is not inspected; any successful HTTP reply
                            // triggers the reload.
                            doNetRequest();
                        }
                    });
        }
    }

    /**
     * Type 6 opens the task page, 4 and 5 the common list page with the type as "index"; any other
     * type does nothing.
     */
    public void goMoreClubs(int type) {
        if (type == 4 || type == 5 || type == 6) {
            if (type == 6) {
                //跳转至k帖任務頁面
                Intent intent = new Intent(mAct, KkUpActivity.class);
                intent.putExtra("index", type);
                mAct.startActivity(intent);
            } else {
                Intent intent = new Intent(mAct, CommonListActivity.class);
                intent.putExtra("index", type);
                mAct.startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_domain_search1:
                Util.goSearch(mAct, true, false);
                break;
            case R.id.view_domain_scan1:
                // Request code 4; the scan result is delivered to the activity, not to this view.
                Intent intent = new Intent(mAct, QrCodeActivity.class);
                mAct.startActivityForResult(intent, 4);
                break;
            case R.id.view_domain_my_qr:

                // A new dialog is built on each tap and kept in the public dlg field; the QR
                // content is QR_CODE_HEAD followed by the current user id parameter.
                dlg = new MyQrDialog(mAct);
                LinearLayout layout = (LinearLayout) mAct.getLayoutInflater().inflate(R.layout.dialog_my_qr, null);
                ImageView closeBtn = (ImageView) layout.findViewById(R.id.my_qr_close);
                ImageView img = (RoundedImageView) layout.findViewById(R.id.my_qr_img);
                img.setImageBitmap(QRCode.createQRCode(Util.QR_CODE_HEAD + "userID=" + UserTool.mUser.mId));
                RoundedImageView circleImageView = (RoundedImageView) layout.findViewById(R.id.my_qr_head);

                if (!TextUtils.isEmpty(UserTool.mUser.mIcon)) {
                    GlideUtils.setCircleImage(getContext(), "http://203.0.113.10" + UserTool.mUser.mIcon, R.drawable.default_head, R.drawable.default_head, circleImageView);
                }

                // Tapping anywhere on the dialog layout or its close button dismisses it and
                // reports false to the listener.
                layout.setOnClickListener(v1 -> {
                    dlg.dismiss();
                    if (showQrDialogListener != null)
                        showQrDialogListener.netQuery(false);
                });
                closeBtn.setOnClickListener(v12 -> {
                    dlg.dismiss();
                    if (showQrDialogListener != null)
                        showQrDialogListener.netQuery(false);
                });

                // The content view is set after show, and the listener is told true once the
                // dialog is visible.
                dlg.show();
                dlg.setContentView(layout);
                if (showQrDialogListener != null)
                    showQrDialogListener.netQuery(true);
                break;
        }
    }

    @Override
    public void destroy() {

    }


    /**
     * Rebuilds the headers so the phone-binding row appears or disappears after the user's phone
     * changes.
     */
    public void updateBindUser() {
        setItemAdapter();
    }

    public void setShowDialogListener(ShowQrDialogListener showQrDialogListener) {
        this.showQrDialogListener = showQrDialogListener;
    }

    /**
     * Flag 0 rebuilds from cache; flag 1 refetches the summary with an immediate rebind and asks
     * the activity for task status; other values do nothing.
     */
    public void updateNetChange(int flag) {
        if (flag == 0) {
            readLocal();
        } else if (flag == 1) {
            okKkMySummary(1);
            mAct.okNetKkUp();
        }
    }
}
