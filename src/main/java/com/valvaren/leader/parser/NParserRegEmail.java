/*
 * Registers an account by email, posting the email, nickname and hashed password along with the
 * device user and channel ids read in setInfo. A successful response fills the shared UserTool
 * user with the server username and the plain password, and sets the static key count and expiry.
 * Unlike the nickname registration, it leaves the guest flag and the stored nickname untouched. A
 * non-zero error code returns before any shared state changes, so only mMsg is updated.
 */
package com.valvaren.leader.parser;

import android.content.Context;

import com.valvaren.leader.obj.UserInfo;
import com.valvaren.leader.utils.Encrypt;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;
import com.valvaren.leader.utils.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NParserRegEmail implements TaskPostBase.ParserPost {
    private String mEmail;
    private String mNick;
    private String mPsw;
    private String mUserId;
    private String mChId;

    public String mMsg;

    public void setInfo(Context cxt, String email, String nick, String psw) {
        mEmail = email;
        mNick = nick;
        mPsw = psw;
        mUserId = Util.getUserId(cxt);
        mChId = Util.getChId(cxt);
    }

    @Override
    public boolean getParam(List<Http2.PostParam> arrPost) {
        // The password is hashed inline, so a hashing failure drops the password and every later
        // field, while email and nickname stay in the list.
        try {
            arrPost.add(new Http2.PostParam("email", mEmail));
            arrPost.add(new Http2.PostParam("nickname", mNick));
            arrPost.add(new Http2.PostParam("password", Encrypt.createHash(mPsw)));
            arrPost.add(new Http2.PostParam("userId", mUserId));
            arrPost.add(new Http2.PostParam("channelId", mChId));
            if (Util.mAppId > 0)
                arrPost.add(new Http2.PostParam("partnerId", Util.mAppId + ""));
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
        // The shared user is created only when none exists yet; an existing one keeps the fields
        // this parser does not set.
        if(UserTool.mUser == null)UserTool.mUser = new UserInfo();
        UserTool.mUser.mName = data.optString("username");
        UserTool.mUser.mPsw = mPsw;

        UserTool.KEY_COUNT = data.optInt("keyCount", 0);
        UserTool.mExpiresIn = data.optLong("expiresIn")*1000;

        return code;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/regist/email";
    }
}
