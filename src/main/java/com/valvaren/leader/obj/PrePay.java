/*
 * Prepayment parameters for Alipay or WeChat Pay, mapped from JSON by fastjson, with one group of
 * fields for each payment path plus a shared version string.
 */
package com.valvaren.leader.obj;

import com.alibaba.fastjson.annotation.JSONField;

public class PrePay {
    //支付宝支付
    public String charset;
    public String biz_content;
    public String method;
    public String sign_type;
    public String app_id;
    public String notify_url;
    public String sign;
    //微信支付
    public String appid;
    public String partnerid;
    public String prepayid;
    /**
     * Maps the JSON key "package", which is a Java reserved word, onto packageValue.
     */
    @JSONField(name = "package")
    public String packageValue;
    public String noncestr;
    public String timestamp;


    public String version;
}
