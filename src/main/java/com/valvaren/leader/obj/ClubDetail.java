/*
 * Serializable club detail with name, body, discount text, integer consumption, rank, income and
 * next-rank amounts, and index image and QR code URLs.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class ClubDetail  implements Serializable
{
	private static final long serialVersionUID = 8959516607036668965L;


	public String name;
	public String body;
	public String discount;
	public int consumeAmount;
	public int rank;
	public int income;
	public int nextRankAmount;
	public String indexImageUrl;
	public String qrCodeUrl;


}
