/*
 * Sends the upgrade request with no form fields and lets fastjson map the whole response into a
 * generic result with a KkUp payload. Callers read that result from the public field after
 * parsing.
 */
package com.valvaren.leader.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.KkUp;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;

public class NParserKkUpgrade implements TaskPostBase.ParserPost {
    public NetResult<KkUp> netResult;

    @Override
    public boolean getParam(List<Http2.PostParam> arrPost) {
        // False is returned because no parameters, and so no file parameter, are added.
        return false;
    }

    @Override
    public int parserJson(String json) throws JSONException {
        netResult = JSON.parseObject(json, new TypeReference<NetResult<KkUp>>() {
        });
        // The server error code becomes the parser's return value.
        return netResult.error;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/club/my/upgrade";
    }
}
