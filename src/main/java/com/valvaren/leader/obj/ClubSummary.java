/*
 * Serializable club summary holding the club number, total users, a good-rate string and the total
 * score.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class ClubSummary implements Serializable
{
	private static final long serialVersionUID = -7419488855277210751L;

	public int clubNo;
	public int totalUserCount;
	public String goodRate;
	public int totalScore;
	
}
