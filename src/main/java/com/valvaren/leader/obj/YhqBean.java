/*
 * Serializable record with face value, reach, remark, company name, period, a String id and a long
 * expiry time.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class YhqBean implements Serializable {
	private static final long serialVersionUID = -8863901490595254009L;
	public int faceValue;
	public String remark;
	public int reach ;
	public String companyName;
	public int period ;//有效期限
	public String id ;
	public long expireTime;//到期时间
}
