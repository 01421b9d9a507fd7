/*
 * Sets up a pull-to-refresh list from the shared common_refresh_layout: it finds the RecyclerView
 * and SmartRefreshLayout, attaches an EnterprisePublishAdapter with a LinearLayoutManager, and
 * registers a refresh listener. netJoinField sends a POST with a "circle" form parameter to the
 * circle-add endpoint. It shows a waiting toast before sending and a network-failure toast if the
 * request errors.
 */
package com.valvaren.leader.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class FieldAddFragment extends BaseFrag {


    private RecyclerView rcvFieldAdd;
    private SmartRefreshLayout ptrFieldAdd;

    private EnterprisePublishAdapter mAdapter;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
    }

    @Override
    protected void initView(View viewRoot, Bundle savedInstanceState) {
        // These ids come from common_refresh_layout, which FieldUnAddFragment also uses, so both
        // fragments depend on the same view ids.
        rcvFieldAdd = (RecyclerView) viewRoot.findViewById(R.id.common_rcv);
        ptrFieldAdd = (SmartRefreshLayout) viewRoot.findViewById(R.id.common_refresh);
        // The views have to be found first, because initAdapter and initPtr use both fields.
        initAdapter();
        initPtr();



    }
    //请求加入领域
    private void netJoinField() {
        // Shown before the request, since the reply arrives later on a callback.
        Util.ShowToast(getContext(),"正在加入该领域，请稍候...");


        OkHttpUtils.post()
                .url("http://203.0.113.10:8001/mycircle/add")
                .addParams("circle","mDomainId")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Util.ShowToast(getContext(),"加入领域失败，请检查网络后重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {

                    }
                });
    }

    private void initAdapter() {
        mAdapter=new EnterprisePublishAdapter();
        // A RecyclerView lays out no items until it has a layout manager, so it is set alongside
        // the adapter.
        rcvFieldAdd.setLayoutManager(new LinearLayoutManager(getContext()));
        rcvFieldAdd.setAdapter(mAdapter);
    }


    private void initPtr() {
        // The listener is registered through a lambda with an empty body.
        ptrFieldAdd.setOnRefreshListener(refreshLayout -> {
                }
        );

    }
    /**
     * Takes no parameters; the empty Bundle only gives the fragment an arguments object.
     */
    public static FieldAddFragment newInstance() {
        Bundle args = new Bundle();
        FieldAddFragment fragment = new FieldAddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_refresh_layout;
    }
}
