/*
 * Serializable page of ClubComment entries, with a total count kept apart from the list size.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;
import java.util.LinkedList;

public class ClubDetailComment implements Serializable
{
	private static final long serialVersionUID = 649533559876668965L;

	public int totalCount;

	public LinkedList<ClubComment> comments;
}
