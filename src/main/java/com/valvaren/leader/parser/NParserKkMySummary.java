/*
 * Fetches a summary that needs no request values: getParam adds no fields. parserJson maps the
 * reply into a NetResult of KkMySummary and returns its error field, so netResult is null until
 * parserJson has run.
 */
package com.valvaren.leader.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.valvaren.leader.model.bean.NetResult;
import com.valvaren.leader.obj.KkMySummary;
import com.valvaren.leader.utils.Http2;
import com.valvaren.leader.utils.TaskPostBase;

import java.util.List;

import org.json.JSONException;

/**
 * 我的卡卡投
 **/
public class NParserKkMySummary implements TaskPostBase.ParserPost {

	// 服务器返回信息
	public NetResult<KkMySummary> netResult;

	@Override
	public int parserJson(String json) throws JSONException {
		netResult = JSON.parseObject(json, new TypeReference<NetResult<KkMySummary>>() {
		});
		return netResult.error;
	}

	@Override
	public boolean getParam(List<Http2.PostParam> params) {
		return false;
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.10:8001/club/my/summary";
	}
}
