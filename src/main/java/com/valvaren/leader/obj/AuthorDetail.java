/*
 * Author plus a join-date string; the second constructor copies every Author field through init.
 */
package com.valvaren.leader.obj;

public class AuthorDetail extends Author
{
	private static final long serialVersionUID = -5096864558037513885L;
	
	public String mJoinDate;
	
	public AuthorDetail() {}
	
	public AuthorDetail(Author au)
	{
		init(au);
	}
	
}
