/*
 * Requests one page of comments for a club and keeps the decoded reply. The constructor takes the
 * club id first, then offset and count, which is a different order from NParserClubArticle.
 * getParam sends the values in that same order, with the numbers as decimal strings. netResult
 * stays null until parserJson has run.
 */
package com.valvaren.leader.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.ClubDetailComment;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;

/**
 * 获取指定社团所有评论
 */
public class NParserClubComment implements TaskPostBase.ParserPost {
    // 请求参数
    private String mClubId;
    private int mCount;
    private int mOffset;

    // 服务器返回信息
    public NetResult<ClubDetailComment> netResult;

    public NParserClubComment(String clubId, int offset, int count) {
        this.mClubId = clubId;
        this.mOffset = offset;
        this.mCount = count;
    }

    @Override
    public boolean getParam(List<Http2.PostParam> params) {
        params.add(new Http2.PostParam("clubId", mClubId));
        // Numbers become decimal text, so offset 40 and count 20 are sent as "40" and "20".
        params.add(new Http2.PostParam("offset", mOffset + ""));
        params.add(new Http2.PostParam("count", mCount + ""));
        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        // fastjson decodes the reply into a NetResult of ClubDetailComment through the
        // TypeReference, and the method returns its error field.
        netResult = JSON.parseObject(json, new TypeReference<NetResult<ClubDetailComment>>() {
        });
        return netResult.error;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/club/comment/list";
    }
}
