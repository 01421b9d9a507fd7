/*
 * Resets the password for a phone number using a captcha and sends the hashed new password. On
 * success it copies the new plain password into the shared UserTool user and persists it with
 * saveUserInfo, which requires that user to exist. On failure only mMsg changes. The Context
 * passed to setInfo is not read.
 */
package com.valvaren.leader.parser;

import android.content.Context;

import com.valvaren.leader.utils.Encrypt;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;
import com.valvaren.leader.utils.UserTool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NParserResetPsw implements TaskPostBase.ParserPost {
    public String mPhone;
    public String mVerify;
    public String mPsw;

    public String mMsg;

    public void setInfo(Context cxt, String phone, String verify, String psw) {
        mPhone = phone;
        mVerify = verify;
        mPsw = psw;
    }

    @Override
    public boolean getParam(List<Http2.PostParam> arrPost) {
        try {
            arrPost.add(new Http2.PostParam("phone", mPhone));
            arrPost.add(new Http2.PostParam("captcha", mVerify));
            // A hashing failure leaves out only the password, because it is the last field.
            arrPost.add(new Http2.PostParam("password", Encrypt.createHash(mPsw)));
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

        UserTool.mUser.mPsw = mPsw;
        // Saving after the assignment writes the new password into the stored user data.
        UserTool.saveUserInfo();
        return code;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/password/reset";
    }
}
