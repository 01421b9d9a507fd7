/*
 * Fetches the details of one club by its id. getParam sends only clubId. parserJson has fastjson
 * map the reply into a NetResult of ClubDetail and returns its error field, so netResult is null
 * until parserJson has run.
 */
package com.valvaren.leader.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.ClubDetail;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;

/**
 * 指定社团资料
 */
public class NParserClubDetail implements TaskPostBase.ParserPost {
    // 请求参数
    private String mClubId;

    // 服务器返回信息
    public NetResult<ClubDetail> netResult;

    public NParserClubDetail(String clubId) {
        this.mClubId = clubId;
    }

    @Override
    public boolean getParam(List<Http2.PostParam> params) {
        // The id is sent as given, and a null id is passed through to Http2.PostParam unchanged.
        params.add(new Http2.PostParam("clubId", mClubId));
        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        netResult = JSON.parseObject(json, new TypeReference<NetResult<ClubDetail>>() {
        });
        return netResult.error;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/club/detail";
    }
}
