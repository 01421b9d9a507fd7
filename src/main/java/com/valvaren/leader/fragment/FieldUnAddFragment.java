/*
 * Uses the same pull-to-refresh list setup as FieldAddFragment, with an EnterprisePublishAdapter
 * in a LinearLayoutManager, and also registers itself as the adapter's item-click listener. It has
 * two POST helpers that each send a "circle" form parameter: netGetFieldUnAdd posts to the
 * circle-add endpoint, and netQuitField posts to the circle-remove endpoint after showing a
 * waiting toast. Neither callback acts on the reply.
 */
package com.valvaren.leader.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.valvaren.leader.adapter.EnterprisePublishAdapter;
import com.valvaren.leader.base.BaseFrag;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the adapter library's item-click interface so the adapter can pass row taps straight
 * to this fragment.
 */
public class FieldUnAddFragment extends BaseFrag  implements OnItemClickListener {


    private EnterprisePublishAdapter mAdapter;
    private RecyclerView rcvFieldUnAdd;
    private SmartRefreshLayout ptrFieldUnAdd;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
    }


    @Override
    protected void initView(View viewRoot, Bundle savedInstanceState) {
        // The ids come from common_refresh_layout, shared with FieldAddFragment.
        rcvFieldUnAdd = (RecyclerView) viewRoot.findViewById(R.id.common_rcv);
        ptrFieldUnAdd = (SmartRefreshLayout) viewRoot.findViewById(R.id.common_refresh);
        // The adapter is set up before the refresh listener, and both need the views found above.
        initAdapter();
        initPtr();



    }

    private void netGetFieldUnAdd() {
        OkHttpUtils.post()
                .url("http://203.0.113.10:8001/mycircle/add")
                .addParams("circle","mDomainId")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    //请求退出领域
    private void netQuitField() {
        // Shown first because the request completes asynchronously on the callback below.
        Util.ShowToast(getContext(),"正在退出该领域，请稍候...");


        OkHttpUtils.post()
                .url("http://203.0.113.10:8001/mycircle/remove")
                .addParams("circle","mCircleId")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    private void initAdapter() {
        mAdapter=new EnterprisePublishAdapter();
        rcvFieldUnAdd.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvFieldUnAdd.setAdapter(mAdapter);
        // Passing this sends every row tap to onItemClick below, with the row's adapter position.
        mAdapter.setOnItemClickListener(this);
    }

    private void initPtr() {
        // The refresh listener is a lambda with an empty body.
        ptrFieldUnAdd.setOnRefreshListener(refreshLayout -> {
                }
        );

    }


    /**
     * Takes no parameters; the empty Bundle only gives the fragment an arguments object.
     */
    public static FieldUnAddFragment newInstance() {
        Bundle args = new Bundle();
        FieldUnAddFragment fragment = new FieldUnAddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_refresh_layout;
    }

    /**
     * Receives the adapter, the tapped view and its position; the body does nothing with them.
     */
    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {

    }
}
