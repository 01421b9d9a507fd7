/*
 * WaItem subclass that adds the author's id, nickname and icon, plus the last message exchanged.
 */
package com.valvaren.leader.obj;

public class Friend extends WaItem
{
	private static final long serialVersionUID = -286099752733875310L;

	public String mAuthor; //作者id
	public String mAuthorNick;//作者昵称
	public String mLastMsg; //最后一条消息
	public String mAuthorIcon;//作者头像
}
