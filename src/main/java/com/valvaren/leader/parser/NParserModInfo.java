/*
 * Builds a profile update request from whichever of nickname, password, icon file path and
 * introduction were set, then reads back the server's error code and message. setInfo must run
 * before the parameters are collected. Null values are left out of the form entirely, so a caller
 * can change a single field by passing null for the others.
 */
package com.valvaren.leader.parser;

import com.valvaren.leader.utils.Encrypt;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NParserModInfo implements TaskPostBase.ParserPost {
    private String mNick;
    public String mPsw;
    private String mPath;
    private String mIntro;

    /**
     * This default holds until a response is parsed. parserJson then overwrites it with the server
     * message, or with an empty string when the message key is absent.
     */
    public String mMsg = "修改失败";

    public void setInfo(String nick, String psw, String path, String intro) {
        mNick = nick;
        mPsw = psw;
        mPath = path;
        mIntro = intro;
    }

    @Override
    public boolean getParam(List<Http2.PostParam> arrPost) {
        boolean isFile = false;
        if (mNick != null)
            arrPost.add(new Http2.PostParam("nickname", mNick));
        if (mPsw != null) {
            try {
                // If hashing throws, the password field is silently left out while the other
                // fields are still added.
                arrPost.add(new Http2.PostParam("password", Encrypt.createHash(mPsw)));
            } catch (Exception ignored) {
            }
        }
        if (mPath != null) {
            arrPost.add(new Http2.PostParam("iconFile", mPath, true));
            isFile = true;
        }
        if (mIntro != null) {
            arrPost.add(new Http2.PostParam("introduction", mIntro));
        }

        // True only when the icon path was added as a file parameter, so the flag reports whether
        // the request carries a file.
        return isFile;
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
        return "http://203.0.113.10:8001/user/info/update";
    }
}
