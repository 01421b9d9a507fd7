package com.valvaren.leader.model.bean;

/**
 * One entry of the VR list (companyVr); Gson fills the fields by their JSON names.
 */
public class VRModel {

    private String name;
    private String pic_url;
    private String vr_url;

    public String getName() {
        return name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getVr_url() {
        return vr_url;
    }
}
