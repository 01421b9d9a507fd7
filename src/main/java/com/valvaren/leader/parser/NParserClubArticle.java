/*
 * Requests one page of a club's articles and keeps the decoded reply. The constructor takes
 * offset, count and club id in that order, and getParam sends clubId first, then offset and count
 * as decimal strings. parserJson maps the JSON into a NetResult of ClubArticleData, leaving
 * netResult null until it runs.
 */
package com.valvaren.leader.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.ClubArticleData;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;

/**
 * 获取社团最新文章
 */
public class NParserClubArticle implements TaskPostBase.ParserPost {
    // 请求参数
    private int count;
    private int offset;
    private String mClubId;

    // 服务器返回信息
    public NetResult<ClubArticleData> netResult;

    public NParserClubArticle(int offset, int count, String clubId) {
        this.offset = offset;
        this.count = count;
        this.mClubId = clubId;
    }

    @Override
    public boolean getParam(List<Http2.PostParam> params) {
        params.add(new Http2.PostParam("clubId", mClubId));
        // For example, the first page of 15 sends offset "0" and count "15".
        params.add(new Http2.PostParam("offset", offset + ""));
        params.add(new Http2.PostParam("count", count + ""));
        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        // The TypeReference subclass carries ClubArticleData as the generic argument so fastjson
        // can fill the inner object. The method returns the parsed error field.
        netResult = JSON.parseObject(json, new TypeReference<NetResult<ClubArticleData>>() {
        });
        return netResult.error;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/club/new/articles";
    }
}
