/*
 * A mutable bean of an item's id and image plus a choose flag. Every field has a getter and a
 * setter, so the screen can flip choose in place.
 */
package com.valvaren.leader.obj;

/**
 * 优惠券可选商品 (/club/goods/list); choose marks the picked one on screen.
 */
public class GoodResponse {
    private String id;
    private String img;
    private boolean choose;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isChoose() {
        return choose;
    }

    public void setChoose(boolean choose) {
        this.choose = choose;
    }
}
