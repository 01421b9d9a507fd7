/*
 * Requests a salt for the user named in UserTool.mLoginUser. After a successful parse it exposes
 * the returned salt and code strings. On a non-zero error they keep their previous values.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NParserSalt implements TaskPostBase.ParserPost {
    public String mMsg;
    public String mSalt;
    public String mCode;

    @Override
    public boolean getParam(List<Http2.PostParam> arrPost) {
        try {
            // If mLoginUser is null, the exception is swallowed and the request goes out with no
            // username field.
            arrPost.add(new Http2.PostParam("username", UserTool.mLoginUser.mName));
        } catch (Exception ignored) {
        }

        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        int code = jo.getInt("error");
        mMsg = jo.optString("message");
        if(code != 0)return code;

        JSONObject data = jo.getJSONObject("data");
        mSalt = data.optString("salt");
        // Missing keys yield empty strings rather than null.
        mCode = data.optString("code");

        return code;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/salt";
    }
}
