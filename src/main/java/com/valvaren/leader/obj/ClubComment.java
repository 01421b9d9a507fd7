/*
 * Serializable comment on a club, carrying the commenter's numeric user id, nickname and icon, the
 * comment text and score, and its time in two string forms.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class ClubComment implements Serializable
{
	private static final long serialVersionUID = 6495331607036668965L;

	public String id;
	public String clubId;
	public String comment;
	public long userId;
	public String commentTime;
	public String strCommentTime;
	public String nickName;
	public int score;
	public String icon;


}
