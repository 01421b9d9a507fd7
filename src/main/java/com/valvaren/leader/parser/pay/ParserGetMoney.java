/*
 * Parses the server's balance response and returns its error code, or 0 on success. On success it
 * fills the public fields with the balance, the recharge award and the voucher amount, all read
 * from the "data" object.
 */
package com.valvaren.leader.parser.pay;

import com.valvaren.leader.utils.TaskBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取零钱
 *
 */
public class ParserGetMoney implements TaskBase.Parser {

    public	int 	mMoney;		// 零钱
    public 	int 	mAward;		// 充值送了多少零钱
    public 	float 	mCoin;		// 充值送了 代金券
    public  String  mMsg;       // 描述信息

    /**
     * 返回 error
     * */
    @Override
    public int parserJson(String json) throws JSONException {
        JSONObject result = new JSONObject(json);
        int error = result.getInt("error");
        // The message is read before the error check, so callers can show it even when the request
        // failed; it is an empty string if absent.
        mMsg = result.optString("message");

        // A nonzero error returns early and leaves the money fields at their previous values.
        if(error != 0){
            return error;
        }

        JSONObject data = result.getJSONObject("data");
        mMoney = data.optInt("readCoinCount");
        mAward = data.optInt("award");
        // optDouble yields NaN when "vouchers" is missing, so mCoin becomes NaN rather than zero.
        mCoin =  (float)data.optDouble("vouchers");
        mMoney = data.optInt("readCoinCount");


        return 0;
    }

    @Override
    public String getParam() {
        // This request sends no query parameters.
        return null;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/user/coin/count";
    }

}
