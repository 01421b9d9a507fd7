/*
 * Plain club media item with ids, text and author fields, a creation time, a media URL, an integer
 * time, a tag and a read status.
 */
package com.valvaren.leader.obj;

public class NewClubData {
    public long id;
    public String clubId;
    public String title;
    public String author;
    public String brief;
    public String body;
    public long createdTime;
    public String mediaUrl;
    public int time;
    public String fromAuthor;
    public int readStatus; //0未读 1已读
    public String tag;
}
