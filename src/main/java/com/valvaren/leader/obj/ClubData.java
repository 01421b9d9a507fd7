/*
 * Serializable page of ClubList entries, plus a total count held separately from the list size.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;
import java.util.LinkedList;

public class ClubData  implements Serializable
{
	private static final long serialVersionUID = 619536859876690007L;

	public LinkedList<ClubList> clubs;
	public int totalCount;
}
