/*
 * Event object carrying a message id plus whichever payload its constructor fills: two strings,
 * one content string, a long, a ChatMsg, a Drawable, a relation with a user name, or a DownFile.
 * Fields the chosen constructor doesn't set stay null, 0 or false, so a receiver must read the
 * field that matches the id.
 */
package com.valvaren.leader.obj;

import android.graphics.drawable.Drawable;

import com.valvaren.leader.utils.DownFile;

public class MsgEvent
{
	/**
	 * Final, so each constructor sets the id once and it can't change afterwards.
	 */
	public final int msgId; //消息ID
	public int relation;
	
	public String msg1; //消息传递的参数1
	public String msg2; //消息传递的参数2
	public Drawable drawable; //跟消息一起传递的图片
	public ChatMsg chatMsg;
	public String msgContent;
	public long message;
	public String userName;
	public DownFile file;
	
	public MsgEvent(int mid, String msg1, String msg2)
	{
		msgId = mid;
		this.msg1 = msg1;
		this.msg2 = msg2;
	}
	
	public MsgEvent(int mid, String msgContent)
	{
		msgId = mid;
		this.msgContent = msgContent;
	}
	
	public MsgEvent(int mid, long arg)
	{
		msgId = mid;
		message = arg;
	}
	
	public MsgEvent(int mid, ChatMsg cMsg)
	{
		msgId = mid;
		chatMsg = cMsg;
	}
	
	public MsgEvent(int mid)
	{
		msgId = mid;
	}

	public MsgEvent(int mid, Drawable draw)
	{
		msgId = mid;
		drawable = draw;
	}

	public MsgEvent(int mid, int rel, String name) {
		msgId = mid;
		relation = rel;
		userName = name;
	}

	public MsgEvent(int mid, DownFile df) {
		msgId = mid;
		file = df;
	}

	
}
