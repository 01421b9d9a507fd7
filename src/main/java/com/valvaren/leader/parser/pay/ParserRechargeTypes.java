/*
 * Fetches the recharge options for this app's partner on Android and parses them into RechargeType
 * objects. getParam supplies the query string. parserJson then replaces mTypes with one object per
 * array entry and writes the list to a file.
 */
package com.valvaren.leader.parser.pay;

import com.valvaren.leader.obj.RechargeType;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值选项 , 获得充值信息
 * 
 *
 */
public class ParserRechargeTypes implements TaskBase.Parser {

    public String mMsg;
    public ArrayList<RechargeType> mTypes = new ArrayList<RechargeType>();

    @Override
    public String getParam() {

        // Produces "partnerId=" followed by Util.mAppId and "&os=android"; if mAppId were 12, the
        // result is "partnerId=12&os=android".
        StringBuffer sb = new StringBuffer();
        sb.append("partnerId=");
        sb.append(Util.mAppId);

        sb.append("&os=android");

        return sb.toString();
    }

    @Override
    public int parserJson(String json) throws JSONException {

        JSONObject result = new JSONObject(json);
        int error = result.getInt("error");
        mMsg= result.optString("message");

        // On an error code, both mTypes and the saved file keep their earlier contents.
        if(error != 0){
            return error;
        }

        // 解析 json 数据
        mTypes.clear();
        // Because the list was cleared just above, a successful response replaces the old entries
        // instead of appending to them. If "data" is missing or not an array, getJSONArray throws
        // after the clear, leaving mTypes empty.
        JSONArray data = result.getJSONArray("data");
        for(int i=0; i < data.length(); i++){
            JSONObject obj = data.getJSONObject(i);
            RechargeType type = new RechargeType();
            type.mId = obj.optInt("id");
            type.mMoney = obj.optInt("readCoinCount");
            // Absent fields default to 0 for optInt and optLong, and to NaN for optDouble.
            type.mCoin =  (float)obj.optDouble("vouchers");
            type.mAward = obj.optInt("award");
            type.mPartnerId = obj.optLong("partner");
            type.mAmount = (float)obj.optDouble("amount");
            type.mDesc = obj.optString("desc");

            mTypes.add(type);
        }



        // The file is written only after the whole array has parsed. An exception partway through
        // leaves the file unchanged but mTypes partly filled.
        Util.saveFile(mTypes, Util.PATH_RECHARGE_TYPES);

        return 0;
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.10:8001/pay/type";
    }

}
