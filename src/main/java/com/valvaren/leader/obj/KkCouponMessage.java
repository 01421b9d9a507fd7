/*
 * A serializable bean of one coupon: its name, face value and image, plus the club's name,
 * address, support phone and location. Each field has a getter and a setter.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

/** The coupon of a club (/club/coupons/detail); latitude is "lat,lng". */
public class KkCouponMessage implements Serializable {
	private String name;
	/**
	 * An int, so a face value holds whole units only.
	 */
	private int faceValue;
	private String image;
	private String clubName;
	private String address;
	private String supportPhone;
	/**
	 * The order of the two coordinates here is the opposite of NewClubUnion.latitude, which is
	 * "lng,lat", so the two strings cannot be split the same way.
	 */
	private String latitude;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int getFaceValue() { return faceValue; }
	public void setFaceValue(int faceValue) { this.faceValue = faceValue; }
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public String getClubName() { return clubName; }
	public void setClubName(String clubName) { this.clubName = clubName; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getSupportPhone() { return supportPhone; }
	public void setSupportPhone(String supportPhone) { this.supportPhone = supportPhone; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
}
