/*
 * Plain holder of an id, a name and a source string, plus a numeric creation time.
 */
package com.valvaren.leader.model.bean;

/**
 * 公会商品的类型信息
 */
public class ClubGoodsType {

    public String id;
    public String name;
    public String source;
    public long createTime;

}
