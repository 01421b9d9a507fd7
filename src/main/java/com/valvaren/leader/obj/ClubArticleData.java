/*
 * Serializable page of club articles, with a total count kept separately from the list's own size.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;
import java.util.LinkedList;

public class ClubArticleData  implements Serializable
{
	private static final long serialVersionUID = 618326859832690007L;
	public LinkedList<ClubArticle> articles;
	public int totalCount;
}
