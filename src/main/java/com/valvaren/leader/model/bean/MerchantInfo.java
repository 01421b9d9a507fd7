/*
 * Plain public-field merchant record; status is the only numeric field, and every other value is
 * kept as a string.
 */
package com.valvaren.leader.model.bean;

public class MerchantInfo {

    public String id;
    public String name;
    public String briefName;
    public String mobile;
    public String logoUrl;
    public int status;
    public String address;
    public String idCardFront;
    public String idCardBack;
    public String mealId;
    public String creditCode;
    public String businessLicense;

}
