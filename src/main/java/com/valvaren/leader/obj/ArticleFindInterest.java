/*
 * A read-only name and phone, with getters and no setters.
 */
package com.valvaren.leader.obj;

/**
 * 上次登记的意向人 (/article/findInterest).
 */
public class ArticleFindInterest {
    private String name;
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
