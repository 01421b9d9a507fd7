/*
 * Posts a comment with a score for one club and reports the server's error code. The constructor
 * stores the request values, getParam turns them into POST fields, and parserJson reads only the
 * integer "error", keeping nothing else from the reply.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论发布
 */
public class NParserAddComment implements TaskPostBase.ParserPost {
    // 请求参数
    private String mClubId;
    private String commentStr;
    private float score;

    public NParserAddComment(String clubId, String comment, float score) {
        mClubId = clubId;
        commentStr = comment;
        this.score = score;
    }

    @Override
    public boolean getParam(List<Http2.PostParam> params) {
        params.add(new Http2.PostParam("clubId", mClubId));
        params.add(new Http2.PostParam("comment", commentStr));
        // The int cast truncates toward zero before the value becomes text, so a score of 4.9 is
        // sent as "4" and 0.5 as "0".
        params.add(new Http2.PostParam("score", (int) score + ""));
        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);

        // getInt throws JSONException when "error" is absent or not numeric. Both return paths
        // below yield this same value.
        int error = root.getInt("error");
        if (error != 0) {
            return error;
        }

        return 0;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/club/comment/add";
    }
}
