/*
 * Requests one page of clubs with the same request shape as NParserClubAdd, differing only in the
 * endpoint. getParam sends offset and count as decimal strings. parserJson maps the reply into a
 * NetResult of ClubData and returns its error field, so netResult is null until parserJson has
 * run.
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
 * 未加入的社团
 */
public class NParserClubUnAdd implements TaskPostBase.ParserPost {
    // 请求参数
    private int count;
    private int offset;

    // 服务器返回信息
    public NetResult<ClubData> netResult;

    public NParserClubUnAdd(int offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    @Override
    public boolean getParam(List<Http2.PostParam> params) {
        // For example, offset 10 and count 10 are sent as "10" and "10".
        params.add(new Http2.PostParam("offset", offset + ""));
        params.add(new Http2.PostParam("count", count + ""));
        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        // The TypeReference keeps ClubData as the generic argument, which lets fastjson build the
        // nested data object.
        netResult = JSON.parseObject(json, new TypeReference<NetResult<ClubData>>() {
        });
        return netResult.error;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/club/my/unadd";
    }
}
