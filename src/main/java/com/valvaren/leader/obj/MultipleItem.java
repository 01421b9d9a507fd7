/*
 * List entry for a multi-type adapter: getItemType returns the type fixed at construction, which
 * selects the row kind, and the entry carries either a content string or a ClubList, depending on
 * which constructor built it.
 */
package com.valvaren.leader.obj;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MultipleItem implements MultiItemEntity{

    public static final int TITLE_CLUB = 1;//标题栏
    public static final int MY_CLUB_ADD = 2;//企管号
    public static final int MY_CLUB_UNADD = 3;

    /**
     * Set only by the constructors and with no setter, so an item's type never changes.
     */
    private int itemType;
    private String content;

    //企管号实体
    private ClubList clubList;

    public ClubList getClubList() {
        return clubList;
    }

    public void setClubList(ClubList clubList) {
        this.clubList = clubList;
    }

    /**
     * Leaves clubList null until setClubList is called.
     */
    public MultipleItem(int itemType, String content) {
        this.itemType = itemType;
        this.content = content;
    }


    //企管号
    public MultipleItem(int itemType, ClubList clubList) {
        this.itemType = itemType;
        this.clubList = clubList;
    }



    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getItemType() {
        return itemType;
    }


}
