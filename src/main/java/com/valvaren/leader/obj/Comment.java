/*
 * Serializable comment on an article, linked to it through mArtId, with its own id, time, text and
 * author identity fields.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class Comment implements Serializable
{
	private static final long serialVersionUID = 1303201241642387544L;

	public long mId;
	public long mDate; //评论时间
	public String mContent; //评论内容
	public String mUser; //用户真名
	public String mNick;//用户昵称
	public String mIcon;//用户头像
	public long mArtId;//文章ID
}
