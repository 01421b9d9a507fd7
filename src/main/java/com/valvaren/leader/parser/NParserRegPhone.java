/*
 * Registers an account by phone number and captcha. When an old username is given, it instead
 * attaches the phone to that existing account. The shorter setInfo overload passes null for the
 * old name, which selects plain registration. Both flows post the hashed password plus the device
 * user and channel ids. On success the shared UserTool user is updated, and only new registrations
 * also set the static key count and expiry.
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

public class NParserRegPhone implements TaskPostBase.ParserPost {
    private String mPhone;
    private String mVerify;
    private String mNick;
    private String mPsw;
    private String mUserId;
    private String mChId;
    private String mOldName;

    public String mMsg;

    public void setInfo(Context cxt, String phone, String verify, String nick, String psw) {
        // A null old name makes both getParam and parserJson take the plain registration path.
        setInfo(cxt, phone, verify, nick, psw, null);
    }

    public void setInfo(Context cxt, String phone, String verify, String nick, String psw, String oldName) {
        mPhone = phone;
        mVerify = verify;
        mNick = nick;
        mPsw = psw;
        mOldName = oldName;
        mUserId = Util.getUserId(cxt);
        mChId = Util.getChId(cxt);
    }

    @Override
    public boolean getParam(List<Http2.PostParam> arrPost) {
        try {
            arrPost.add(new Http2.PostParam("phone", mPhone));
            arrPost.add(new Http2.PostParam("captcha", mVerify));
            arrPost.add(new Http2.PostParam("nickname", mNick));
            arrPost.add(new Http2.PostParam("password", Encrypt.createHash(mPsw)));
            arrPost.add(new Http2.PostParam("userId", mUserId));
            arrPost.add(new Http2.PostParam("channelId", mChId));
            // oldUsername is posted only when setInfo received an old name. The same null check
            // later chooses the response branch.
            if(mOldName != null)
                arrPost.add(new Http2.PostParam("oldUsername", mOldName));
            if (Util.mAppId > 0)
                arrPost.add(new Http2.PostParam("partnerId", Util.mAppId + ""));
        } catch (Exception ignored) {
        }

        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        // Prints the raw response to standard output before parsing it.
        System.out.println("-------------NParserRegPhone--json="+json);
        JSONObject jo = new JSONObject(json);
        int code = jo.getInt("error");
        mMsg = jo.optString("message");
        if(code != 0)return code;

        // binding a phone to an existing account only updates the local user
        if(mOldName != null){
            // This branch reads no data object and requires UserTool.mUser to be set already. Key
            // count and expiry keep their previous values.
            UserTool.mUser.mPsw = mPsw;
            UserTool.mUser.mTel = mPhone;
            return 0;
        }

        JSONObject data = jo.getJSONObject("data");
        // A new registration creates the shared user if needed. It records the username returned
        // by the server plus the nickname, plain password and phone that were sent.
        if(UserTool.mUser == null) UserTool.mUser = new UserInfo();
        UserTool.mUser.mName = data.optString("username");
        UserTool.mUser.mPsw = mPsw;
        UserTool.mUser.mNick = mNick;
        UserTool.mUser.mTel = mPhone;

        UserTool.KEY_COUNT = data.optInt("keyCount", 0);
        // The expiry is scaled by 1000 here too, so 7200 becomes 7200000.
        UserTool.mExpiresIn = data.optLong("expiresIn")*1000;

        return code;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/regist/phone";
    }
}
