/*
 * Plain record of an outside service product, holding its names, several image strings, the
 * company and a proxy id, all as strings.
 */
package com.valvaren.leader.obj;

/**
 * 网络外送
 */
public class OutService {

    public String productName;
    public String name;
    public String productVr;
    public String productZh;
    public String productImage;
    public String matchImage;
    public String bannerImage;
    public String expandImage;
    public String productCompany;
    public String translateImage;
    public String proxyId;
}
