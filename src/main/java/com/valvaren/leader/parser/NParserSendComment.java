/*
 * Posts a comment with an article id and its text. It returns the server error code and keeps the
 * server message in mMsg, which starts as a fixed default until a response arrives.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NParserSendComment implements TaskPostBase.ParserPost {
    public Long mActId;
    public String mContent;
    public String mMsg = "发表失败";

    public void setInfo(Long actId, String content) {
        mActId = actId;
        mContent = content;
    }

    @Override
    public boolean getParam(List<Http2.PostParam> arrPost) {
        // The boxed id is concatenated, so a null mActId is sent as the text "null".
        arrPost.add(new Http2.PostParam("article", mActId + ""));
        arrPost.add(new Http2.PostParam("content", mContent));
        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        int code = jo.getInt("error");
        mMsg = jo.optString("message");
        return code;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/comment/publish";
    }
}
