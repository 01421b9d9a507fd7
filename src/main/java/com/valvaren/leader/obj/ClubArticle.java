/*
 * Serializable club article with an integer id, its owning club id, text fields, creation time as
 * a number and as preformatted text, and an image.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class ClubArticle implements Serializable
{
	private static final long serialVersionUID = 7495031307056668935L;

	public int id;
	public String title;
	public String clubId;
	public String brief;
	public String body;
	public long createTime;
	public String strCreateTime;
	public String image;


}
