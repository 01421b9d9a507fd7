/*
 * Builds an order that redeems a coupon for a chosen item. The coupon id comes from the fragment
 * arguments, and the item list is fetched over HTTP into a horizontal list. Tapping an item marks
 * it chosen, records its id in goodId and redraws the highlight borders. Submit checks coupon,
 * item, name, phone and address in order, then posts the order, and on a successful reply calls
 * SubmmitListener.ChangePage. goodList, goodId and mHAdapter are shared between the network
 * callback, the item-click handler and the adapter.
 */
package com.valvaren.leader.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.adapter.CommonAdapter;
import com.valvaren.leader.adapter.CommonViewHolder;
import com.valvaren.leader.base.BaseFrag;
import com.valvaren.leader.http.OkHttpUtils;
import com.valvaren.leader.http.callback.StringCallback;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.GoodResponse;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.HorizontalListView;
import com.valvaren.leader.views.roundImageView.RoundedImageView;

import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DistibutionFragment extends BaseFrag implements View.OnClickListener {

    private HorizontalListView mHListView;
    private EditText mEtName,mEtPhone,mEtAddress;
    private TextView mTvSubmmit;
    private String goodId,couponId;
    private CommonAdapter<GoodResponse> mHAdapter;
    private List<GoodResponse> goodList;
    /**
     * Set only through newInstance or setSubmmitListener and not stored in the arguments, so an
     * instance built any other way has no listener and success does not change page.
     */
    public SubmmitListener mListener;


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
    }

    @Override
    protected void initView(View viewRoot, Bundle savedInstanceState) {
        // Makes the activity window pan instead of resize when the soft keyboard opens, so the
        // focused field stays visible; the mode is set on the whole window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        Bundle bundle = getArguments();
        // Can be null if no coupon was passed; netSubmmit then stops at the no-coupon message.
        couponId = bundle.getString("couponId");

        mHListView = (HorizontalListView) viewRoot.findViewById(R.id.et_distibution_hlist);
        mEtName = (EditText) viewRoot.findViewById(R.id.et_distibution_nama);
        mEtPhone = (EditText) viewRoot.findViewById(R.id.et_distibution_phone);
        mEtAddress = (EditText) viewRoot.findViewById(R.id.et_distibution_address);
        mTvSubmmit = (TextView) viewRoot.findViewById(R.id.tv_distibution_submmit);

        mTvSubmmit.setOnClickListener(this);

        mHListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no adapter, so no items to tap, until goodList is loaded. Every
                // flag is cleared before the tapped one is set, so only one item is chosen:
                // tapping position 2 highlights item 2 alone and makes its id goodId.
                for (GoodResponse entity : goodList) {
                    entity.setChoose(false);
                }
                if(goodList!=null&&!goodList.isEmpty()){
                    goodList.get(position).setChoose(true);
                    goodId=goodList.get(position).getId();
                }
                if (mHAdapter != null) {
                    // Rebinds every row so convert redraws each border from the new flags.
                    mHAdapter.notifyDataSetChanged();
                }
            }
        });

        netGoodsList();
    }

    private void netGoodsList() {
        OkHttpUtils.get()
                .url("http://203.0.113.10:8001/club/goods/list")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getContext() != null) {
                            Util.ShowToast(getContext(), "获取商品失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response is expected to wrap the item list in NetResult.data. A null
                        // or empty list leaves the horizontal list without an adapter and goodId
                        // unset, so submit stops at the no-item message.
                        NetResult<List<GoodResponse>> result = JSON.parseObject(response, new TypeReference<NetResult<List<GoodResponse>>>() {});
                        goodList = (List<GoodResponse>) result.data;
                        if(goodList!=null && !goodList.isEmpty()){
                            // 默认选中第一个商品
                            for(GoodResponse good:goodList){
                                good.setChoose(true);
                                goodId = good.getId();
                                break;
                            }

                            // The adapter is created only here, after goodList is filled, because
                            // it binds to that list.
                            DistibutionFragment.this.mHListView.setAdapter(getHAdapter());
                        }
                    }
                });
    }

    private CommonAdapter<GoodResponse> getHAdapter() {
        // Binds goodList rows: the image URL is the item's img path appended to a fixed host, and
        // the border shows one color for the chosen item and another for the rest.
        mHAdapter = new CommonAdapter<GoodResponse>(getContext(), goodList, R.layout.list_item_coupon_good) {
            @Override
            public void convert(CommonViewHolder holder, GoodResponse item) {

                holder.setImage(R.id.good_img, "http://203.0.113.20" + item.getImg());
                if (item.isChoose()) {
                    ( (RoundedImageView) (holder.getView(R.id.good_img))).setBorderColor(Color.parseColor("#ff9c8f"));
                }else {
                    ( (RoundedImageView) (holder.getView(R.id.good_img))).setBorderColor(Color.parseColor("#ebebeb"));
                }
            }
        };
        return mHAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_distibution;
    }

    @Override
    public void onClick(View v) {
        // The submit view is the only id this listener handles.
        switch(v.getId()){
            case R.id.tv_distibution_submmit:
                //提交，如果商品，都填了，则调转到下一页
                netSubmmit();
                break;
        }
    }

    private void netSubmmit() {
        // Checks run in this order and stop at the first failure, each with its own message. A
        // 10-character phone passes the empty check but fails the length check, which counts
        // characters, not digits.
        if( TextUtils.isEmpty(couponId)){
            Util.ShowToast(getContext(),getResources().getString(R.string.coupon_ts_no_coupon));
            return;
        }else if(TextUtils.isEmpty(goodId)){
            Util.ShowToast(getContext(),getResources().getString(R.string.coupon_ts_no_good));
            return;
        }else {
            String name=mEtName.getText().toString();
            if( TextUtils.isEmpty(name)){
                Util.ShowToast(getContext(),getResources().getString(R.string.coupon_ts_no_name));
                return;
            }

            String phone=mEtPhone.getText().toString();
            if( TextUtils.isEmpty(phone)){
                Util.ShowToast(getContext(),getResources().getString(R.string.coupon_ts_no_phone));
                return;
            }else if(phone.length()!=11){
                Util.ShowToast(getContext(),getResources().getString(R.string.coupon_ts_right_phone));
                return;
            }

            String address=mEtAddress.getText().toString();
            if( TextUtils.isEmpty(address)){
                Util.ShowToast(getContext(),getResources().getString(R.string.coupon_ts_no_address));
                return;
            }
        }

        // The fields are read from the EditTexts again here, after they have passed the checks
        // above.
        OkHttpUtils.post()
                .url("http://203.0.113.10:8001/club/order/create")
                .addParams("couponsId", couponId)//优惠券id
                .addParams("goodsId", goodId)//商品id
                .addParams("receiver", mEtName.getText().toString())//收货人
                .addParams("phone", mEtPhone.getText().toString())//手机号
                .addParams("address", mEtAddress.getText().toString())//地址
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getContext() != null) {
                            Util.ShowToast(getContext(), "提交失败，请稍后重试");
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        NetResult<Object> result = JSON.parseObject(response, new TypeReference<NetResult<Object>>() {});
                        // Any non-zero error counts as a failure; the server's message is shown,
                        // or a generic retry text if it is empty.
                        if (result.error != 0) {
                            Util.ShowToast(getContext(), TextUtils.isEmpty(result.message) ? "提交失败，请稍后重试" : result.message);
                            return;
                        }
                        Util.ShowToast(getContext(), getResources().getString(R.string.coupon_ts_submmit_success));
                        if (mListener != null) {
                            mListener.ChangePage();
                        }

                    }
                });
    }


    /**
     * Stores the coupon id under the "couponId" key that initView reads, and attaches the listener
     * directly to the instance.
     */
    public static DistibutionFragment newInstance(String param,SubmmitListener listener) {
        Bundle args = new Bundle();
        args.putString("couponId",param);
        DistibutionFragment fragment = new DistibutionFragment();
        fragment.setArguments(args);
        fragment.setSubmmitListener(listener);
        return fragment;
    }


    public void setSubmmitListener(SubmmitListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Lets the host move on after a successful order.
     */
    public interface SubmmitListener {
        void ChangePage();
    }
}
