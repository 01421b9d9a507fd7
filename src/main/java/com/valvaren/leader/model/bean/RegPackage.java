/*
 * Package record that keeps rank and price as strings, unlike the numbers in RegistPackageBean.
 */
package com.valvaren.leader.model.bean;

public class RegPackage {

    public String id;
    public String rank;
    public String description;
    public String price;

}
