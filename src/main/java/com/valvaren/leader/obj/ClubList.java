/*
 * Serializable club entry with descriptive text, index, ads and QR code image URLs, a new-message
 * string, the added amount and whether the user has added the club, creation time, a support
 * contact and dynamic content.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class ClubList  implements Serializable
{
	public static final int PAPER_ID = 10;
	private static final long serialVersionUID = 219536559776691007L;

	public String id;
	public String name;
	public String brief;
	public String body;
	public String indexImageUrl;
	public String adsImageUrl;
	public String qrCodeUrl;
	public String newMessage;
	public String addAmount;
	public boolean isAdd;
	public long createTime;
	public String supportPhone;
	public String supportPerson;
	
	public String dynamicContent;
}
