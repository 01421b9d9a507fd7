/*
 * Fetches the details of one coupon by its string id. getParam sends couponsId. parserJson maps
 * the reply into a NetResult of KkCouponMessage and returns its error field, so netResult stays
 * null until parserJson has run.
 */
package com.valvaren.leader.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.KkCouponMessage;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;

/**
 * 获取优惠券详情
 */
public class NParserKkClubCoupon implements TaskPostBase.ParserPost {
    // 请求参数
    private String mCouponsId;

    // 服务器返回信息
    public NetResult<KkCouponMessage> netResult;

    public NParserKkClubCoupon(String couponsId) {
        mCouponsId = couponsId;
    }

    @Override
    public boolean getParam(List<Http2.PostParam> params) {
        // The id is a String and is sent as given, so no numeric formatting happens here.
        params.add(new Http2.PostParam("couponsId", mCouponsId));
        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        // The anonymous TypeReference keeps KkCouponMessage as the generic argument, so fastjson
        // builds the nested object as that type.
        netResult = JSON.parseObject(json, new TypeReference<NetResult<KkCouponMessage>>() {
        });
        return netResult.error;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/club/coupons/detail";
    }
}
