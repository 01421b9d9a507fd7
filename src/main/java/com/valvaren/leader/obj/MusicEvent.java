/*
 * Event that pairs a message id with the NewClubData item it refers to.
 */
package com.valvaren.leader.obj;

/**
 * msgId:播放音频消息
 */
public class MusicEvent {

    public int mMsgId;

    public NewClubData mData;

    public MusicEvent (int msgId,NewClubData data){
        mMsgId = msgId;
        mData = data;
    }

}
