/*
 * Requests one page of clubs and keeps the decoded reply. getParam sends offset and count as
 * decimal strings. parserJson has fastjson map the whole JSON into a NetResult of ClubData and
 * returns its error field, so netResult is null until parserJson has run.
 */
package com.valvaren.leader.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.ClubData;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;

/**
 * 我的社团
 */
public class NParserClubAdd implements TaskPostBase.ParserPost {
    // 请求参数
    private int count;
    private int offset;

    // 服务器返回信息
    public NetResult<ClubData> netResult;

    public NParserClubAdd(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    public boolean getParam(List<Http2.PostParam> params) {
        // For example, offset 20 and count 10 are sent as "20" and "10".
        params.add(new Http2.PostParam("offset", offset + ""));
        params.add(new Http2.PostParam("count", count + ""));
        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        // The anonymous TypeReference subclass keeps the ClubData type argument at runtime, which
        // lets fastjson build the nested data object rather than a plain map.
        netResult = JSON.parseObject(json, new TypeReference<NetResult<ClubData>>() {
        });
        return netResult.error;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/club/my/add";
    }
}
